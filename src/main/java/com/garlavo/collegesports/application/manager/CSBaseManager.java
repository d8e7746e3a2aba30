package com.garlavo.collegesports.application.manager;

import com.garlavo.framework.application.BaseManager;

/**
 * Base of the app's managers.
 */
public abstract class CSBaseManager extends BaseManager
{
}
