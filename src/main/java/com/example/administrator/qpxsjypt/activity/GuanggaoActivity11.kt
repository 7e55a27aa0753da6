package com.example.administrator.qpxsjypt.activity

/**
 * Shows the page of its "link" extra as WebActivity does.
 */
class GuanggaoActivity11 : WebActivity()
