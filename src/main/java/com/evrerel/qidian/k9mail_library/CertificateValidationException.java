package com.evrerel.qidian.k9mail_library;

/**
 * SSL/TLS 连接时服务器证书未通过验证。
 */
public class CertificateValidationException extends MessagingException {

    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
