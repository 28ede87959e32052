/*
 * Stand-in for the littlec IM SDK's delivery acknowledgement (com.littlec.sdk.entity.AckMessage): the app reads no
 * member of it; the relay does not send acknowledgements.
 */
package com.littlec.sdk.entity;

public class AckMessage {
}
