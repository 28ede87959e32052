/*
 * Declares an empty class with no fields or methods.
 */
package com.evrerel.qidian.teleconference.adapter;

public class SelectTreeListAdapter {
}
