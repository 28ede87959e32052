/*
 * Event object announcing an insert, update or delete, with a public type code and an optional
 * long id.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

public class ConvChangeEvent implements IEventType {

    public static final int TYPE_INSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    public long id;

    public ConvChangeEvent(int type) {
        this.type = type;
        // The value -1 marks that no id was given.
        this.id = -1L;
    }

    public ConvChangeEvent(int type, long id) {
        this.id = id;
        this.type = type;
    }

    public int type;
}
