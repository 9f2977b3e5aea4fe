package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * The results of ARG_SEARCH_QUERY, for the intent's ARG_MODULE_ID. Its screen is not part of this code.
 */
public class ForumSearchActivity extends Activity {
}
