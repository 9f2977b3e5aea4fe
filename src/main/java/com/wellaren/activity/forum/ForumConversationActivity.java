package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * The forum's conversations, for the intent's ARG_MODULE_ID. Its screen is not part of this code.
 */
public class ForumConversationActivity extends Activity {
}
