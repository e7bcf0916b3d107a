package com.torrorio.rmtj.manager;

/**
 * 应用升级（登录页只持有它的引用；升级检查在 Login.updateApk 中）
 */
public class UpdateAppManager {
}
