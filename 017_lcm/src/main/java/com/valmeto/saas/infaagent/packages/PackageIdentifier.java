package com.valmeto.saas.infaagent.packages;

import com.valmeto.saas.infaagentv3.agentcore.Messages;

/**
 * Names a package as "name.version": the version is what follows the last dot, for example
 * "example-pkg.1" is package "example-pkg" in version "1".
 */
public class PackageIdentifier {

    private final String identifier;

    public PackageIdentifier(String packageIdentifierStr) {
        if (packageIdentifierStr == null) {
            throw new IllegalArgumentException(Messages.PackageIdentifier_PI_NULL);
        }
        identifier = packageIdentifierStr.trim();
        int dot = identifier.lastIndexOf('.');
        if (dot <= 0 || dot == identifier.length() - 1) {
            throw new IllegalArgumentException(Messages.getPackageIdentifierIllegalFormat(packageIdentifierStr));
        }
    }

    @Override
    public String toString() {
        return identifier;
    }
}
