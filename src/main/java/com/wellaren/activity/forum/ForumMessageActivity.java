package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * The forum's messages, for the intent's ARG_MODULE_ID. Its screen is not part of this code.
 */
public class ForumMessageActivity extends Activity {
}
