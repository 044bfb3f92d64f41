package com.sd.quantum.email.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A file picked for a mail: a local file, or a cloud file (type 1) with the fid and expiry time the server gave it.
 */
public class FileEntity implements Serializable, Parcelable {

    private String name;
    private String path;
    private long size;
    /** 1 for a cloud file */
    private int type;
    /** where the pick came from; 2 the file picker */
    private int fileFrom;
    /** the cloud file's id, and its expiry time */
    private String fid;
    private String time;
    /** 0 encrypting, 1 uploading, 2 uploaded, 3 or 5 failed, other waiting */
    private int status;
    private int progress;
    private FileType fileType;

    public String getName() {
        return name;
    }

    public FileEntity setName(String name) {
        this.name = name;
        return this;
    }

    /** Same as getName. */
    public String getFileName() {
        return name;
    }

    /** Same as setName. */
    public FileEntity setFileName(String fileName) {
        return setName(fileName);
    }

    public String getPath() {
        return path;
    }

    public FileEntity setPath(String path) {
        this.path = path;
        return this;
    }

    public long getSize() {
        return size;
    }

    public FileEntity setSize(long size) {
        this.size = size;
        return this;
    }

    /** Same as getSize. */
    public long getFileSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public FileEntity setType(int type) {
        this.type = type;
        return this;
    }

    /** Same as getType. */
    public int getStorageType() {
        return type;
    }

    /** Same as getType. */
    public int getAttachType() {
        return type;
    }

    /** Same as getType. */
    public int getCloudFlag() {
        return type;
    }

    /** Same as setType: an uploaded file (1) is a cloud file. */
    public FileEntity setUploadFlag(int uploadFlag) {
        return setType(uploadFlag);
    }

    public int getFileFrom() {
        return fileFrom;
    }

    public FileEntity setFileFrom(int fileFrom) {
        this.fileFrom = fileFrom;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public FileEntity setFid(String fid) {
        this.fid = fid;
        return this;
    }

    /** Same as setFid: the server names an uploaded file by its fid. */
    public FileEntity setRemoteUrl(String remoteUrl) {
        return setFid(remoteUrl);
    }

    public String getTime() {
        return time;
    }

    public FileEntity setTime(String time) {
        this.time = time;
        return this;
    }

    /** Same as setTime: the server answers an upload with the expiry time. */
    public FileEntity setRemoteName(String remoteName) {
        return setTime(remoteName);
    }

    public int getStatus() {
        return status;
    }

    public FileEntity setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public FileEntity setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public FileType getFileType() {
        return fileType;
    }

    public FileEntity setFileType(FileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public FileEntity() {
    }

    /**
     * The screens hand attachment lists on as parcelable lists.
     */
    protected FileEntity(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        type = in.readInt();
        fileFrom = in.readInt();
        fid = in.readString();
        time = in.readString();
        status = in.readInt();
        progress = in.readInt();
        fileType = (FileType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeInt(fileFrom);
        dest.writeString(fid);
        dest.writeString(time);
        dest.writeInt(status);
        dest.writeInt(progress);
        dest.writeSerializable(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };
}
