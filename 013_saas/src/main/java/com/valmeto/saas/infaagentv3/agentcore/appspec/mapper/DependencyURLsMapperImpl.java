/*
 * Maps an AppSpecDependencyAllURLs onto a DownloadArtifactUrls by copying its four download fields
 * through the model's chaining setters.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.mapper;

import com.valmeto.runtime.common.appspec.AppSpecDependencyAllURLs;
import com.valmeto.runtime.common.mapper.DependencyURLsMapper;
import com.valmeto.saas.infaagentv3.agentcore.appspec.model.DownloadArtifactUrls;

public class DependencyURLsMapperImpl implements DependencyURLsMapper<DownloadArtifactUrls> {

	@Override
	public DownloadArtifactUrls toEntity(AppSpecDependencyAllURLs dependencyURLs) {
		// A null argument throws NullPointerException, and a null CDN list from the source
		// replaces the constructor's empty list.
		return new DownloadArtifactUrls()
				.setCdnDownloadURLs(dependencyURLs.getCdnDownloadURLs())
				.setPdmDownloadURL(dependencyURLs.getPdmDownloadURL())
				.setChecksum(dependencyURLs.getChecksum())
				.setOldPdmDownloadURL(dependencyURLs.getOldPdmDownloadURL());
	}

}
