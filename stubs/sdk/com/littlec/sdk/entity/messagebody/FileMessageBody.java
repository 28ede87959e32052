/*
 * Stand-in for the littlec IM SDK's file body (com.littlec.sdk.entity.messagebody.FileMessageBody): a local file that
 * the message manager uploads to the relay's file store before sending; afterwards it carries the remote address.
 */
package com.littlec.sdk.entity.messagebody;

import java.io.File;

public class FileMessageBody extends MessageBody {
    private final File localFile;
    private String originalUri;
    private String fileName;

    public FileMessageBody(File localFile) {
        this.localFile = localFile;
        this.fileName = localFile == null ? null : localFile.getName();
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public void setOriginalUri(String originalUri) {
        this.originalUri = originalUri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getContent() {
        return originalUri;
    }
}
