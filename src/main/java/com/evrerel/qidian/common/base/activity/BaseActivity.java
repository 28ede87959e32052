package com.evrerel.qidian.common.base.activity;

/**
 * Base of the plain screens: everything (skin, header views, navigation, update check, activity
 * stack) comes from NewBaseActivity.
 */
public class BaseActivity extends NewBaseActivity {
}
