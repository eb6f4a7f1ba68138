package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.ActCustomSchema;

//Registers the subcomponent that builds the injector for ActCustomSchema
@Module(subcomponents = ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent.class)
public abstract class ActivityBuilderModule_BindActCustomSchema {

    /**
     * Never instantiated; Dagger only reads the abstract binding. The factory is keyed by
     * ActCustomSchema.class, so a second binding with the same key fails the graph.
     */
    private ActivityBuilderModule_BindActCustomSchema() {}

    //Map this component with its builder type
    @Binds
    @IntoMap  //Puts all bindings into a single Map
    @ClassKey(ActCustomSchema.class)
    abstract AndroidInjector.Factory<?>
    bindAndroidInjectorFactory(ActCustomSchemaSubcomponent.Builder builder);

    //Subcomponent for the activity
@Subcomponent(modules = {FragmentBuilderModule.class, FragmentModule.class})
    public interface ActCustomSchemaSubcomponent extends AndroidInjector<ActCustomSchema> {

        // The builder takes the ActCustomSchema instance before build(). The fragment modules hang
        // off this activity's subcomponent.
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ActCustomSchema> {}
    }
}
