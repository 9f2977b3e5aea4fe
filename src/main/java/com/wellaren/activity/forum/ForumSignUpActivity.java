package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Signs up to the forum, for the intent's ARG_MODULE_ID. Its screen is not part of this code.
 */
public class ForumSignUpActivity extends Activity {
}
