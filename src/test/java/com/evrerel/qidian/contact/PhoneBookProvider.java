/*
 * Serves the device's contacts provider from an in-memory list in which each data row is a map
 * with raw_contact_id, mimetype and data1. Tests seed it with add, and the app reads it through
 * query. On the bare contacts URI, query answers with one row per distinct raw id; on any other
 * URI it returns data rows filtered by Phone or Email mimetype and by a contact id path segment.
 * display_name is resolved per row from that contact's StructuredName row. insert hands out raw
 * ids from the same counter that add uses and appends data rows, delete empties the list, and
 * update and getType do nothing.
 */
package com.evrerel.qidian.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's address book for the tests (authority com.android.contacts): raw contacts and their data rows. */
public class PhoneBookProvider extends ContentProvider {
    /**
     * Public so tests can read or alter rows directly; one list holds rows of every mimetype for
     * every contact, in insertion order.
     */
    public final List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Shared raw-id counter for add and for raw_contacts inserts, starting at 1, so ids from the
     * two paths never repeat.
     */
    private long nextRaw = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a contact with a name, numbers and an optional mail, as the phone's own contacts app would. */
    public void add(String name, String mail, String... phones) {
        // Every data row of one call shares this raw id; the first add gives 1 to its name row,
        // each phone row and the mail row.
        long raw = nextRaw++;
        row(raw, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String p : phones) row(raw, Phone.CONTENT_ITEM_TYPE, p);
        if (mail != null) row(raw, Email.CONTENT_ITEM_TYPE, mail);
    }

    private void row(long raw, String mime, String data1) {
        Map<String, Object> r = new HashMap<>();
        r.put("raw_contact_id", raw);
        r.put("mimetype", mime);
        r.put("data1", data1);
        data.add(r);
    }

    /**
     * Returns the first StructuredName row's data1 for that raw id, falling back to data2, or null
     * when the contact has no name row; raw must be a Long for equals to match the stored ids.
     */
    private String name(Object raw) {
        for (Map<String, Object> r : data) {
            if (raw.equals(r.get("raw_contact_id")) && StructuredName.CONTENT_ITEM_TYPE.equals(r.get("mimetype"))) {
                return r.get("data1") != null ? (String) r.get("data1") : (String) r.get("data2");
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> seg = uri.getPathSegments();
        // Only the Phone and Email content URIs narrow by mimetype; any other URI returns rows of
        // every kind.
        String mime = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE : uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : null;
        // With no projection the cursor gets these six columns, so a caller passing null still
        // sees the ids, the name and the data.
        if (projection == null) projection = new String[]{"_id", "contact_id", "display_name", "mimetype", "data1", "data2"};
        MatrixCursor c = new MatrixCursor(projection);
        // The bare contacts URI lists each contact once: the distinct raw ids in first-seen order,
        // with only the id and name columns filled because no row map is passed.
        if (seg.size() == 1 && "contacts".equals(seg.get(0))) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> r : data) if (!ids.contains(r.get("raw_contact_id"))) ids.add(r.get("raw_contact_id"));
            for (Object id : ids) c.addRow(values(projection, id, null));
            return c;
        }
        // A three-segment path such as contacts/2/data limits rows to raw id 2; Long.valueOf
        // matches the Long ids stored in rows, and a non-numeric id segment throws
        // NumberFormatException.
        Object only = seg.size() == 3 && "contacts".equals(seg.get(0)) ? Long.valueOf(seg.get(1)) : null;
        for (Map<String, Object> r : data) {
            if (mime != null && !mime.equals(r.get("mimetype"))) continue;
            if (only != null && !only.equals(r.get("raw_contact_id"))) continue;
            c.addRow(values(projection, r.get("raw_contact_id"), r));
        }
        return c;
    }

    private Object[] values(String[] projection, Object raw, Map<String, Object> r) {
        Object[] v = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String k = projection[i];
            // All three id columns report the raw id, so a contact and its raw contact share one
            // id here.
            if ("_id".equals(k) || "contact_id".equals(k) || "raw_contact_id".equals(k)) v[i] = raw;
            else if ("display_name".equals(k)) v[i] = name(raw);
            else if (r != null) v[i] = r.get(k);
        }
        return v;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting a raw contact stores nothing and only reserves the next id, returned appended
        // to the given URI; data rows inserted afterwards carry it in raw_contact_id.
        if (uri.getPath().startsWith("/raw_contacts")) {
            return ContentUris.withAppendedId(uri, nextRaw++);
        }
        Map<String, Object> r = new HashMap<>();
        for (String k : values.keySet()) r.put(k, values.get(k));
        // Re-put as a Long so the name lookup and id filter, which compare with equals, match rows
        // inserted here; if the values lack the key, getAsLong gives null.
        r.put("raw_contact_id", values.getAsLong("raw_contact_id"));
        data.add(r);
        // The returned id is the list size after appending, so it counts rows rather than naming a
        // stored field.
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, data.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Ignores uri and selection: any delete removes every row and reports how many rows there
        // were.
        int n = data.size();
        data.clear();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
