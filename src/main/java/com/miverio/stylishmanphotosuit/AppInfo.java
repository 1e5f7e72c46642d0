package com.miverio.stylishmanphotosuit;

/**
 * Element type of AppState's item lists; nothing reads a member of it.
 */
public class AppInfo {
}
