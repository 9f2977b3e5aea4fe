package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A member's profile (ARG_USER_NAME, ARG_USER_ID), for the intent's ARG_MODULE_ID. Its screen is not part of this code.
 */
public class ForumProfileActivity extends Activity {
}
