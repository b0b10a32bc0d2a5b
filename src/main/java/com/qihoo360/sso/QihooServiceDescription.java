/*
 * Holds one package's service version data and timestamps, plus a mutable permission field.
 * Identity is the package name alone: hashCode and equals ignore every other field. Two
 * descriptions of the same package with different versions therefore compare equal, so sets and
 * maps keyed on them hold one entry per package.
 */
package com.qihoo360.sso;

public class QihooServiceDescription {

    public final String packageName;
    
    /**
     * service version code
     */
    public final int svcVersion;
    
    public final int requiredVersion;
    
    public final long firstInstallTime;
    
    public final long firstModifyTime;
    
    public final long firstCreateTime;
    
    /**
     * This field is mutable and left out of equals, hashCode and toString, so changing it never
     * moves an instance within a hash-based collection.
     */
    public int mPermissions;
    
    public QihooServiceDescription(String packageName, int svcVersion, int requiredVersion, 
            long firstInstallTime, long firstModifyTime, long firstCreateTime) {
        // Rejecting null here is what lets hashCode and equals call packageName methods without
        // their own null checks.
        if (packageName == null) {
            throw new IllegalArgumentException("packageName cannot be null");
        }
        this.packageName = packageName;
        this.svcVersion = svcVersion;
        this.requiredVersion = requiredVersion;
        this.firstInstallTime = firstInstallTime;
        this.firstModifyTime = firstModifyTime;
        this.firstCreateTime = firstCreateTime;
    }
    
    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof QihooServiceDescription)) {
            return false;
        }
        
        QihooServiceDescription inst = (QihooServiceDescription)o;
        return packageName.equals(inst.packageName);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Desc {");
        b.append("packageName=");
        b.append(packageName);
        b.append(", ver=");
        b.append(svcVersion);
        b.append(", required=");
        b.append(requiredVersion);
        b.append(", install=");
        b.append(firstInstallTime);
        b.append(", modify=");
        b.append(firstModifyTime);
        b.append(", created=");
        b.append(firstCreateTime);
        b.append("}");
        return b.toString();
    }
}
