package com.zs.joindoor.settings;

/**
 * 我的店铺
 */
public class SettingsMyStoresActivity {
}
