/*
 * Map from string keys to cursors, with no added behavior.
 */
package com.project.materialmessaging.classes;

import android.database.Cursor;

import java.util.HashMap;

public class DummyCursors extends HashMap<String, Cursor> {

}
