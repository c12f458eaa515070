/*
 * Empty activity that adds no behaviour to AppCompatActivity.
 */
package com.elvivio.boluojie.activity;

import android.support.v7.app.AppCompatActivity;

public class BrowserActivity extends AppCompatActivity
{
}
