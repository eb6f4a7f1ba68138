package app.norvalix;

import android.content.Intent;

/**
 * Abstract with no members, so it adds nothing to Intent.
 */
public abstract class ModuleIntent extends Intent {}
