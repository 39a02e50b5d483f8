/*
 * A plain mutable holder for one profile from an older configuration file: a key size, two key
 * byte arrays, a creation time, an identifier, a label, a description, an active flag and
 * metadata. Nothing here is checked or derived. Each field keeps its Java default of 0, null or
 * false until its setter is called.
 */
package com.cyvevex.dp4mobile.common.models.configuration;

/**
 * A profile read from the configuration file of an earlier version.
 */
public class Profile {
    private int keySize;
    private byte[] primaryKey;
    private byte[] secondaryKey;
    private long creationTime;
    private String identifier;
    private String label;
    private String description;
    /**
     * False until setActive(true) is called.
     */
    private boolean active;
    private String metadata;

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    /**
     * Returns the stored array itself rather than a copy, so changing its bytes changes this
     * profile's key. The key setters likewise keep the array reference they are given.
     */
    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(byte[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public void setSecondaryKey(byte[] secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
