/*
 * Holds the shared year-month-day pattern string used for date formatting.
 */
package com.zenvovia.global;

public interface Constant {

    static final String TFORMATE_YMD="yyyy-MM-dd";
}
