// Stand-in for Fabric Loader's ModMetadata: id, version and name (the id unless fabric.mod.json names one).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public class ModMetadata {
    private final String id;
    private final Version version;
    private String name;

    public ModMetadata(String id, String version) {
        this.id = id;
        this.version = () -> version;
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }

    public String getName() {
        return name != null ? name : id;
    }

    /** The name fabric.mod.json gives (set by the host when it reads the file). */
    public void setName(String name) {
        this.name = name;
    }
}
