/*
 * An AppCompatActivity subclass with no members, so it keeps inherited behavior.
 */
package com.gallabex.muban.page1;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
