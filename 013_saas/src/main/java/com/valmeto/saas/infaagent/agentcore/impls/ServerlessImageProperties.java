/*
 * Builds the list of supported application versions from the first line of a file of
 * comma-separated name=version pairs, appending the change id to every version. Example: the line
 * appA=1.2, appB=3 with change id 77 gives appA 1.2.77 and appB 3.77.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.saas.infaagent.agentcore.ImageProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ServerlessImageProperties implements ImageProperties {

  private List<AppspecVersion> supportedVersions = new ArrayList<>();

  public ServerlessImageProperties(String imagePropertiesFile, String changeId) throws IOException {
    String values = Files.readAllLines(Paths.get(imagePropertiesFile)).get(0);
    Stream.of(values.split(",")).forEach(s -> {
      String[] keyValue = s.split("=");
      supportedVersions.add(new AppspecVersion(keyValue[0].trim(), keyValue[1].trim() + "." + changeId));
    });

  }

  @Override
  public List<AppspecVersion> getSupportedApps() {
    return supportedVersions;
  }

}
