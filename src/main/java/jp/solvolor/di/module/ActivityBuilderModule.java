/*
 * Dagger module with one abstract method typed to the ActCustomSchema activity.
 */
package jp.solvolor.di.module;

import dagger.Module;

import jp.solvolor.player.ActCustomSchema;

@Module
public abstract class ActivityBuilderModule
{
    abstract ActCustomSchema bindActCustomSchema();
}
