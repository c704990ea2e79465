package com.tencent.solinker;

import java.io.File;

/**
 * An installed library: its file in the install dir and the name System.loadLibrary takes.
 */
class SoInfo {
    String libName;
    File soFile;

    SoInfo(File soFile) {
        this.soFile = soFile;
        this.libName = Util.mapLibName(soFile.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SoInfo)) {
            return false;
        }
        SoInfo other = (SoInfo) o;
        return libName.equals(other.libName) && soFile.equals(other.soFile);
    }

    @Override
    public int hashCode() {
        return libName.hashCode() * 31 + soFile.hashCode();
    }
}
