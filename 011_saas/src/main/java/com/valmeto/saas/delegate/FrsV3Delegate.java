/*
 * Resolves an asset id from its path and type by POSTing a lookup request to
 * public/core/v3/lookup. appendApi adds nothing, so relative paths attach directly to the server
 * or base URL. The session id always travels in the "INFA-SESSION-ID" header, whatever the context
 * says.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public class FrsV3Delegate extends BaseDelegate {
    public static final String SEPARATOR_CHAR = "/";

    public FrsV3Delegate(Configuration configuration, ObjectMapper om, UserContext context) {
        super(configuration, om, context);
    }

    @Override
    protected void appendApi(String url, StringBuilder sb) {
    }

    @Override
    protected String getSessionIdToken() {
        return "INFA-SESSION-ID";
    }

    /**
     * Sends {"objects":[{"path":p,"type":t}]} and returns the id of the first returned object. The
     * result is null when "objects" is not an array, is empty, or its first entry has no id or a
     * null id.
     */
    public String lookupAssetId(String assetPath, String assetType) {
        ObjectNode entry = objectMapper.createObjectNode();
        entry.put("path", assetPath);
        entry.put("type", assetType);

        ObjectNode objects = objectMapper.createObjectNode();
        objects.put("objects", objectMapper.createArrayNode().add(entry));

        JsonNode result = doPost("public/core/v3/lookup", objects);

        // parse the asset ID
        JsonNode resObjs =  result.get("objects");
        if (resObjs instanceof ArrayNode) {
            JsonNode assetNode = resObjs.get(0);
            if (assetNode == null) {
                return null;
            }
            JsonNode idNode = assetNode.get("id");
            if (idNode != null && !idNode.isNull()) {
                return idNode.asText();
            }
        }
        return null;
    }
}
