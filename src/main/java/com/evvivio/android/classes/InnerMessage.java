/*
 * An ActiveAndroid Model subclass with no columns of its own.
 */
package com.evvivio.android.classes;

import com.activeandroid.Model;

public class InnerMessage extends Model
{
}
