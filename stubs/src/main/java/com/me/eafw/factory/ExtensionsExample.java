// Example of the host's extensions framework (not the framework itself): installs an extension as
// a sensor and tracks it through ExtensionsFactoryImpl, as the host does. Arguments:
//   install <sensor json file> <extension ID> <version> <addAsNew> <display version>
//   version <extension ID> | unlink <extension ID> | unlink-sensor <sensor ID>
package com.me.eafw.factory;

import com.me.sensors.template.ExtensionsFactoryImpl;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class ExtensionsExample {
    public static void main(String[] args) throws Exception {
        ExtensionsFactory extensionsFactory = new ExtensionsFactoryImpl();
        switch (args[0]) {
            case "install":
                JSONObject extension = new JSONObject(Files.readString(Paths.get(args[1])));
                System.out.println(extensionsFactory.insertExtensionsIntoCustomerSpace(extension, args[2], Long.valueOf(args[3]), Boolean.valueOf(args[4]), args[5]));
                break;
            case "version":
                System.out.println("Installed version of " + args[1] + ": " + extensionsFactory.getExtensionVersion(args[1]));
                break;
            case "unlink":
                extensionsFactory.removeExtensionRelByExtension(args[1]);
                System.out.println("Unlinked extension " + args[1]);
                break;
            case "unlink-sensor":
                extensionsFactory.removeExtensionRel(Long.valueOf(args[1]));
                System.out.println("Unlinked the extension of sensor " + args[1]);
                break;
            default:
                System.out.println("Unknown command " + args[0]);
        }
    }
}
