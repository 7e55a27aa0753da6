/*
 * Declares an empty class with no members and no constructor parameters.
 */
package com.example.administrator.qpxsjypt.dialog

class ListViewBottomDialog
