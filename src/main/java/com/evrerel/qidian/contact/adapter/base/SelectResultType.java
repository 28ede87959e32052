/*
 * Result codes that the selection callback returns for select and deselect requests.
 */
package com.evrerel.qidian.contact.adapter.base;

public enum SelectResultType {
    SUCCESS, MAX_NUM, CONTAIN, NOT_CONTAIN
}
