/*
 * Builds the Dagger object graph for the app on three levels: a root component made through
 * Builder, one activity graph per injected ActCustomSchema, and one small graph per injected
 * fragment. The root wires a network chain into one cached SolvolorHttpClient and one cached
 * MyListUtils, and makes a fresh ApiRepository for each request. App1 receives an activity
 * dispatcher whose map holds only ActCustomSchema. The activity graph then gives ActCustomSchema a
 * fragment dispatcher keyed by eighteen classes, plus five presenters. Each fragment graph reaches
 * the activity's FragmentModule and the root's repository through enclosing-instance references,
 * and every builder needs its instance before build runs.
 */
package jp.solvolor.di.component;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import jp.solvolor.contract.EditMyFavoriteProgramContract;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.contract.GenreRegisterPersonalityContract;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.LookUpContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.contract.TopicContract;
import jp.solvolor.di.module.ActivityBuilderModule_BindActCustomSchema;
import jp.solvolor.di.module.ApplicationModule;
import jp.solvolor.di.module.ApplicationModule_ProvideApiRepositoryFactory;
import jp.solvolor.di.module.ApplicationModule_ProvideMyListUtilsFactory;
import jp.solvolor.di.module.FragmentBuilderModule_BindAreaPicker;
import jp.solvolor.di.module.FragmentBuilderModule_BindDetailProgram;
import jp.solvolor.di.module.FragmentBuilderModule_BindEditMyFavoriteProgram;
import jp.solvolor.di.module.FragmentBuilderModule_BindFragmentProgramGuide;
import jp.solvolor.di.module.FragmentBuilderModule_BindFragmentProgramGuideChild;
import jp.solvolor.di.module.FragmentBuilderModule_BindGenreProgram;
import jp.solvolor.di.module.FragmentBuilderModule_BindGenreRegisterPersonality;
import jp.solvolor.di.module.FragmentBuilderModule_BindHomeLiveFragment;
import jp.solvolor.di.module.FragmentBuilderModule_BindHomeToYouFragment;
import jp.solvolor.di.module.FragmentBuilderModule_BindMemberInfo;
import jp.solvolor.di.module.FragmentBuilderModule_BindMyFavorite;
import jp.solvolor.di.module.FragmentBuilderModule_BindPopularProgramShowMore;
import jp.solvolor.di.module.FragmentBuilderModule_BindSolvolorNews;
import jp.solvolor.di.module.FragmentBuilderModule_BindSearchForm;
import jp.solvolor.di.module.FragmentBuilderModule_BindSearchResult;
import jp.solvolor.di.module.FragmentBuilderModule_BindStationList50Sound;
import jp.solvolor.di.module.FragmentBuilderModule_BindTopic;
import jp.solvolor.di.module.FragmentModule;
import jp.solvolor.di.module.FragmentModule_ProvideEditMyFavoritePresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideEditMyFavoriteViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideGenreProgramPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideGenreProgramViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideGenreRegisterPersonalityViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeLivePresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeLiveViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomePopularProgramPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomePopularProgramShowMoreViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeSolvolorNewsPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeSolvolorNewsViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeToYouPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideHomeToYouViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideInAppBillingPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideInAppBillingViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideLocalStationPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideLocalStationViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideLookUpResultPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideLookUpSearchResultViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideMainPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideMainViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideMemberInfoViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideMyFavoritePresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideMyFavoriteViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideProgramGuideChildPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideProgramGuideChildViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideProgramGuidePresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideProgramGuideViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSearchHotWordPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSearchHotWordViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSessionActCustomSchemaFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSessionActPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSessionExchangeViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideSessionMemberInfoPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideStationList50SoundPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideStationList50SoundViewFactory;
import jp.solvolor.di.module.FragmentModule_ProvideTopicPresenterFactory;
import jp.solvolor.di.module.FragmentModule_ProvideTopicViewFactory;
import jp.solvolor.di.module.NetworkModule;
import jp.solvolor.di.module.NetworkModule_ProvideLoggingInterceptorFactory;
import jp.solvolor.di.module.NetworkModule_ProvideSolvolorHttpClientFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesHttpRetrofitFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesOkHttpClientFactory;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.ActCustomSchema_MembersInjector;
import jp.solvolor.player.App1;
import jp.solvolor.player.App1_MembersInjector;
import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.FragmentGenreProgram_MembersInjector;
import jp.solvolor.player.FragmentGenreRegisterPersonality;
import jp.solvolor.player.FragmentGenreRegisterPersonality_MembersInjector;
import jp.solvolor.player.FragmentMemberInfo;
import jp.solvolor.player.FragmentMemberInfo_MembersInjector;
import jp.solvolor.player.V6FragmentArea;
import jp.solvolor.player.V6FragmentArea_MembersInjector;
import jp.solvolor.player.V6FragmentEditMyFavoriteProgram;
import jp.solvolor.player.V6FragmentEditMyFavoriteProgram_MembersInjector;
import jp.solvolor.player.V6FragmentHomeDetailProgram;
import jp.solvolor.player.V6FragmentHomeDetailProgram_MembersInjector;
import jp.solvolor.player.V6FragmentLive;
import jp.solvolor.player.V6FragmentLive_MembersInjector;
import jp.solvolor.player.V6FragmentMyFavorite;
import jp.solvolor.player.V6FragmentMyFavorite_MembersInjector;
import jp.solvolor.player.V6FragmentPopularProgram;
import jp.solvolor.player.V6FragmentPopularProgram_MembersInjector;
import jp.solvolor.player.V6FragmentProgramGuide;
import jp.solvolor.player.V6FragmentProgramGuideChild;
import jp.solvolor.player.V6FragmentProgramGuideChild_MembersInjector;
import jp.solvolor.player.V6FragmentProgramGuide_MembersInjector;
import jp.solvolor.player.V6FragmentSolvolorNews;
import jp.solvolor.player.V6FragmentSolvolorNews_MembersInjector;
import jp.solvolor.player.V6FragmentSearchForm;
import jp.solvolor.player.V6FragmentSearchForm_MembersInjector;
import jp.solvolor.player.V6FragmentSearchResult;
import jp.solvolor.player.V6FragmentSearchResult_MembersInjector;
import jp.solvolor.player.V6FragmentStationList50Sound;
import jp.solvolor.player.V6FragmentStationList50Sound_MembersInjector;
import jp.solvolor.player.V6FragmentToYou;
import jp.solvolor.player.V6FragmentToYou_MembersInjector;
import jp.solvolor.player.V6FragmentTopic;
import jp.solvolor.player.V6FragmentTopic_MembersInjector;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.presenter.EditMyFavoriteProgramPresenter;
import jp.solvolor.presenter.ExchangeSolvolorSessionPresenter;
import jp.solvolor.presenter.GenreProgramPresenter;
import jp.solvolor.presenter.GenreRegisterPresenter;
import jp.solvolor.presenter.HomeLivePresenter;
import jp.solvolor.presenter.HomePopularProgramPresenter;
import jp.solvolor.presenter.HomeSolvolorNewsPresenter;
import jp.solvolor.presenter.HomeToYouPresenter;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.presenter.LocalStationPresenter;
import jp.solvolor.presenter.LookUpResultPresenter;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.presenter.MyFavoritePresenter;
import jp.solvolor.presenter.ProgramGuideChildPresenter;
import jp.solvolor.presenter.ProgramGuidePresenter;
import jp.solvolor.presenter.SearchHotWordPresenter;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.presenter.SessionMemberInfoPresenter;
import jp.solvolor.presenter.StationList50SoundPresenter;
import jp.solvolor.presenter.TopicPresenter;
import jp.solvolor.repo.ApiRepository;

/**
 * This is the root graph for the app. It keeps one SolvolorHttpClient and one MyListUtils for its
 * whole life and asks the module for an ApiRepository on every injection. The activity and
 * fragment graphs below reach those through enclosing-instance references. Unchecked and raw-type
 * warnings are silenced because the injector maps need raw Provider casts.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Returns a new ActCustomSchemaSubcomponentBuilder on each get, so every activity injection gets
  // its own activity graph. The root map and the activity map both read this field, so either
  // dispatcher can inject an ActCustomSchema.
  private Provider<ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent.Builder> actCustomSchemaSubcomponentBuilderProvider;

  // This and the next two providers do not cache, so each get builds a new object. Within this
  // class, each is read only by the next provider in the chain ending at the cached
  // SolvolorHttpClient.
  private NetworkModule_ProvideLoggingInterceptorFactory provideLoggingInterceptorProvider;

  private NetworkModule_ProvidesOkHttpClientFactory providesOkHttpClientProvider;

  private NetworkModule_ProvidesHttpRetrofitFactory providesHttpRetrofitProvider;

  // Declared as the plain Provider interface because it holds the DoubleCheck wrapper rather than
  // the factory itself. getApiRepository and the ApiRepository factory both read this field, so
  // every repository they produce is built on the same client instance.
  private Provider<SolvolorHttpClient> provideSolvolorHttpClientProvider;

  // Has no cache: each get asks the module for a new ApiRepository. Within this class only
  // provideMyListUtilsProvider reads it, and that provider caches, so this factory runs once, when
  // MyListUtils is first built.
  private ApplicationModule_ProvideApiRepositoryFactory provideApiRepositoryProvider;

  // Cached with DoubleCheck. injectApp1 reads it, so each App1 injected by this component receives
  // the same MyListUtils object.
  private Provider<MyListUtils> provideMyListUtilsProvider;

  // Kept so that getApiRepository can call the module directly instead of going through a
  // provider. It is assigned last in initialize, and nothing reads it until an inject method runs
  // after construction has finished.
  private ApplicationModule applicationModule;

  // Only Builder.build calls this, and build fills in both modules first, so initialize never
  // receives a null module.
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  // Starting point for creating the graph. The caller must pass an Application through application
  // before calling build, or build throws IllegalStateException. Each Builder returned here is new
  // and starts with no fields set.
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  // This calls the module directly instead of going through provideApiRepositoryProvider. Nothing
  // here caches the result, so every injection makes one more module call. Each call is always
  // wired to the single cached SolvolorHttpClient. Every presenter in the activity and fragment
  // graphs, and both repository-only fragments, get their ApiRepository from here.
  private ApiRepository getApiRepository() {
    return ApplicationModule_ProvideApiRepositoryFactory.proxyProvideApiRepository(applicationModule, provideSolvolorHttpClientProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // An anonymous provider instead of a factory class, because ActCustomSchemaSubcomponentBuilder
    // is an inner class and needs this component as its enclosing instance. That link is what lets
    // the activity graph call getApiRepository later.
    this.actCustomSchemaSubcomponentBuilderProvider = new Provider<ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent.Builder>() {
      @Override
      public ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent.Builder get() {
        return new ActCustomSchemaSubcomponentBuilder();
      }
    };
    // The chain runs logging interceptor, then OkHttp client, then Retrofit, then
    // SolvolorHttpClient. Each step consumes the provider built just before it.
    this.provideLoggingInterceptorProvider = NetworkModule_ProvideLoggingInterceptorFactory.create(builder.networkModule);
    this.providesOkHttpClientProvider = NetworkModule_ProvidesOkHttpClientFactory.create(builder.networkModule, provideLoggingInterceptorProvider);
    this.providesHttpRetrofitProvider = NetworkModule_ProvidesHttpRetrofitFactory.create(builder.networkModule, providesOkHttpClientProvider);
    // DoubleCheck makes this the one SolvolorHttpClient of the component. The first get builds it,
    // later gets return the same instance, and concurrent first calls still build only one.
    // Because it caches, the three uncached providers above are reached only once through this
    // path.
    this.provideSolvolorHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideSolvolorHttpClientFactory.create(builder.networkModule, providesHttpRetrofitProvider));
    // Must be assigned after provideSolvolorHttpClientProvider. The factory captures the field's
    // current value, so moving this line earlier would hand it null. It also has to come before
    // provideMyListUtilsProvider, which captures this field in turn.
    this.provideApiRepositoryProvider = ApplicationModule_ProvideApiRepositoryFactory.create(builder.applicationModule, provideSolvolorHttpClientProvider);
    // Because DoubleCheck wraps this, the ApiRepository argument is requested only once, at the
    // first get. Example: the first App1 injection walks MyListUtils, then ApiRepository,
    // SolvolorHttpClient, Retrofit, the OkHttp client and the logging interceptor. A second
    // injection returns the cached MyListUtils and touches none of them.
    this.provideMyListUtilsProvider = DoubleCheck.provider(ApplicationModule_ProvideMyListUtilsFactory.create(builder.applicationModule, provideApiRepositoryProvider));
    // Copied after the providers because only getApiRepository uses it, and that method runs only
    // after construction is over.
    this.applicationModule = builder.applicationModule;
  }

  // Public entry used by the app object. It delegates to injectApp1, which fills in both injected
  // members.
  @Override
  public void inject(App1 app) {
    injectApp1(app);
  }

  // Builds a new one-entry map on each call. The raw Provider cast is needed because, under Java
  // generics, a Provider of the subcomponent builder type is not a Provider of
  // AndroidInjector.Factory, even though the builder is such a factory. The class-level warning
  // suppression covers this cast.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf() {
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(ActCustomSchema.class, (Provider) actCustomSchemaSubcomponentBuilderProvider);
  }

  // Wraps the map in a new DispatchingAndroidInjector on each call. The other three maps passed
  // are empty, so ActCustomSchema is the only activity class this injector holds a binding for.
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of());
  }

  // Sets two members in order: the activity dispatcher, then MyListUtils. Injecting the same App1
  // twice gives it a second, newly built dispatcher but hands back the same cached MyListUtils
  // both times.
  private App1 injectApp1(App1 instance) {
    App1_MembersInjector.injectActivityDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfActivity());
    App1_MembersInjector.injectMyListUtils(instance, provideMyListUtilsProvider.get());
    return instance;
  }

  // Collects the inputs for one root component. It is private and final and its fields are
  // private, so outside code reaches it only through the ApplicationComponent.Builder interface
  // that builder returns.
  private static final class Builder implements ApplicationComponent.Builder {
    /**
     * Null until build runs. No method in this class accepts a module, so build always creates
     * both modules itself.
     */
    private ApplicationModule applicationModule;

    private NetworkModule networkModule;

    /**
     * Set only through application. build refuses to continue while it is still null.
     */
    private Application application;

    @Override
    public ApplicationComponent build() {
      if (applicationModule == null) {
        this.applicationModule = new ApplicationModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }

  // One of these is created for each activity injection. seedInstance must receive the activity
  // before build is called; the AndroidInjector.Factory create method calls the two in that order
  // for the dispatcher.
  private final class ActCustomSchemaSubcomponentBuilder extends ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent.Builder {
    /**
     * No setter exists for this field, so build always supplies a new FragmentModule. That one
     * module then serves the activity graph and every fragment graph opened under it.
     */
    private FragmentModule fragmentModule;

    private ActCustomSchema seedInstance;

    @Override
    public ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent build() {
      if (fragmentModule == null) {
        this.fragmentModule = new FragmentModule();
      }
      if (seedInstance == null) {
        throw new IllegalStateException(ActCustomSchema.class.getCanonicalName() + " must be set");
      }
      return new ActCustomSchemaSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ActCustomSchema instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  // Graph for one ActCustomSchema. It holds the activity and its FragmentModule, injects the
  // activity's five presenters and builds the fragment dispatcher. Its seventeen fragment builders
  // are inner classes, so the graphs they build can read the FragmentModule and reach the root
  // repository.
  private final class ActCustomSchemaSubcomponentImpl implements ActivityBuilderModule_BindActCustomSchema.ActCustomSchemaSubcomponent {
    /**
     * Each of these seventeen providers returns a new fragment builder per get. Every fragment
     * injection therefore gets its own graph, and no fragment graph is cached or reused.
     */
    private Provider<FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent.Builder> v6FragmentLiveSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent.Builder> v6FragmentToYouSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent.Builder> v6FragmentPopularProgramSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent.Builder> v6FragmentProgramGuideSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent.Builder> v6FragmentProgramGuideChildSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent.Builder> v6FragmentHomeDetailProgramSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent.Builder> v6FragmentSearchResultSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent.Builder> v6FragmentSearchFormSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent.Builder> v6FragmentAreaSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent.Builder> v6FragmentStationList50SoundSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent.Builder> v6FragmentTopicSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent.Builder> v6FragmentSolvolorNewsSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent.Builder> v6FragmentMyFavoriteSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent.Builder> v6FragmentEditMyFavoriteProgramSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent.Builder> fragmentGenreRegisterPersonalitySubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent.Builder> fragmentGenreProgramSubcomponentBuilderProvider;

    private Provider<FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent.Builder> fragmentMemberInfoSubcomponentBuilderProvider;

    /**
     * The activity itself. The five activity-level views and callbacks are all built from this
     * object.
     */
    private ActCustomSchema seedInstance;

    /**
     * Shared by this activity graph and every fragment graph below it through
     * ActCustomSchemaSubcomponentImpl.this, so all of them use one module instance.
     */
    private FragmentModule fragmentModule;

    /**
     * Only ActCustomSchemaSubcomponentBuilder.build calls this, and it does so after the null
     * check on the activity, so seedInstance is non-null here.
     */
    private ActCustomSchemaSubcomponentImpl(ActCustomSchemaSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ActCustomSchemaSubcomponentBuilder builder) {
      // Each get creates a builder bound to this activity graph, because the builder is an inner
      // class. The fragment graph it later builds therefore sees this graph's FragmentModule.
      this.v6FragmentLiveSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent.Builder get() {
          return new V6FragmentLiveSubcomponentBuilder();
        }
      };
      this.v6FragmentToYouSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent.Builder get() {
          return new V6FragmentToYouSubcomponentBuilder();
        }
      };
      this.v6FragmentPopularProgramSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent.Builder get() {
          return new V6FragmentPopularProgramSubcomponentBuilder();
        }
      };
      this.v6FragmentProgramGuideSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent.Builder get() {
          return new V6FragmentProgramGuideSubcomponentBuilder();
        }
      };
      this.v6FragmentProgramGuideChildSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent.Builder get() {
          return new V6FragmentProgramGuideChildSubcomponentBuilder();
        }
      };
      this.v6FragmentHomeDetailProgramSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent.Builder get() {
          return new V6FragmentHomeDetailProgramSubcomponentBuilder();
        }
      };
      this.v6FragmentSearchResultSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent.Builder get() {
          return new V6FragmentSearchResultSubcomponentBuilder();
        }
      };
      this.v6FragmentSearchFormSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent.Builder get() {
          return new V6FragmentSearchFormSubcomponentBuilder();
        }
      };
      this.v6FragmentAreaSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent.Builder get() {
          return new V6FragmentAreaSubcomponentBuilder();
        }
      };
      this.v6FragmentStationList50SoundSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent.Builder get() {
          return new V6FragmentStationList50SoundSubcomponentBuilder();
        }
      };
      this.v6FragmentTopicSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent.Builder get() {
          return new V6FragmentTopicSubcomponentBuilder();
        }
      };
      this.v6FragmentSolvolorNewsSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent.Builder get() {
          return new V6FragmentSolvolorNewsSubcomponentBuilder();
        }
      };
      this.v6FragmentMyFavoriteSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent.Builder get() {
          return new V6FragmentMyFavoriteSubcomponentBuilder();
        }
      };
      this.v6FragmentEditMyFavoriteProgramSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent.Builder get() {
          return new V6FragmentEditMyFavoriteProgramSubcomponentBuilder();
        }
      };
      this.fragmentGenreRegisterPersonalitySubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent.Builder get() {
          return new FragmentGenreRegisterPersonalitySubcomponentBuilder();
        }
      };
      this.fragmentGenreProgramSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent.Builder get() {
          return new FragmentGenreProgramSubcomponentBuilder();
        }
      };
      this.fragmentMemberInfoSubcomponentBuilderProvider = new Provider<FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent.Builder>() {
        @Override
        public FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent.Builder get() {
          return new FragmentMemberInfoSubcomponentBuilder();
        }
      };
      // Copied after the providers are set up. The fragment builders read fragmentModule only
      // later, when a fragment graph builds a view or a presenter, so the order of these
      // assignments does not affect them.
      this.fragmentModule = builder.fragmentModule;
      this.seedInstance = builder.seedInstance;
    }

    /**
     * Entry point for the activity. It delegates to injectActCustomSchema.
     */
    @Override
    public void inject(ActCustomSchema act) {
      injectActCustomSchema(act);
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf() {
      // Builds an 18-entry map on each call: ActCustomSchema, whose provider is taken from the
      // root field through the enclosing instance, plus the seventeen fragment classes. The
      // expected size matches the number of put calls. Guava's builder throws
      // IllegalArgumentException on a duplicate key at build, so each class may appear only once.
      return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(18).put(ActCustomSchema.class, (Provider) actCustomSchemaSubcomponentBuilderProvider).put(V6FragmentLive.class, (Provider) v6FragmentLiveSubcomponentBuilderProvider).put(V6FragmentToYou.class, (Provider) v6FragmentToYouSubcomponentBuilderProvider).put(V6FragmentPopularProgram.class, (Provider) v6FragmentPopularProgramSubcomponentBuilderProvider).put(V6FragmentProgramGuide.class, (Provider) v6FragmentProgramGuideSubcomponentBuilderProvider).put(V6FragmentProgramGuideChild.class, (Provider) v6FragmentProgramGuideChildSubcomponentBuilderProvider).put(V6FragmentHomeDetailProgram.class, (Provider) v6FragmentHomeDetailProgramSubcomponentBuilderProvider).put(V6FragmentSearchResult.class, (Provider) v6FragmentSearchResultSubcomponentBuilderProvider).put(V6FragmentSearchForm.class, (Provider) v6FragmentSearchFormSubcomponentBuilderProvider).put(V6FragmentArea.class, (Provider) v6FragmentAreaSubcomponentBuilderProvider).put(V6FragmentStationList50Sound.class, (Provider) v6FragmentStationList50SoundSubcomponentBuilderProvider).put(V6FragmentTopic.class, (Provider) v6FragmentTopicSubcomponentBuilderProvider).put(V6FragmentSolvolorNews.class, (Provider) v6FragmentSolvolorNewsSubcomponentBuilderProvider).put(V6FragmentMyFavorite.class, (Provider) v6FragmentMyFavoriteSubcomponentBuilderProvider).put(V6FragmentEditMyFavoriteProgram.class, (Provider) v6FragmentEditMyFavoriteProgramSubcomponentBuilderProvider).put(FragmentGenreRegisterPersonality.class, (Provider) fragmentGenreRegisterPersonalitySubcomponentBuilderProvider).put(FragmentGenreProgram.class, (Provider) fragmentGenreProgramSubcomponentBuilderProvider).put(FragmentMemberInfo.class, (Provider) fragmentMemberInfoSubcomponentBuilderProvider).build();
    }

    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      // A new fragment dispatcher per call, backed by the map above. A fragment class that is not
      // among the keys has no binding here.
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of());
    }

    /**
     * Each call makes a new module call with the activity, so the presenter below gets whatever
     * the module returns at that moment. Nothing is cached.
     */
    private MainContract.MainView getMainView() {
      return FragmentModule_ProvideMainViewFactory.proxyProvideMainView(fragmentModule, seedInstance);
    }

    /**
     * Builds the view first, then asks the root graph for an ApiRepository. Each call adds three
     * module calls: view, presenter and repository.
     */
    private MainPresenter getMainPresenter() {
      return FragmentModule_ProvideMainPresenterFactory.proxyProvideMainPresenter(fragmentModule, getMainView(), DaggerApplicationComponent.this.getApiRepository());
    }

    /**
     * The session-exchange view comes from the same activity object as the other four
     * activity-level views.
     */
    private ExchangeSolvolorSessionContract.SessionExchangeView getSessionExchangeView() {
      return FragmentModule_ProvideSessionExchangeViewFactory.proxyProvideSessionExchangeView(fragmentModule, seedInstance);
    }

    /**
     * Pairs the session-exchange view with its own ApiRepository request. No other presenter in
     * this graph shares that request.
     */
    private ExchangeSolvolorSessionPresenter getExchangeSolvolorSessionPresenter() {
      return FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory.proxyProvideExchangeSolvolorSessionPresenter(fragmentModule, getSessionExchangeView(), DaggerApplicationComponent.this.getApiRepository());
    }

    /**
     * Built from the activity, like the other activity-level views.
     */
    private LocalStationContract.LocalStationView getLocalStationView() {
      return FragmentModule_ProvideLocalStationViewFactory.proxyProvideLocalStationView(fragmentModule, seedInstance);
    }

    /**
     * Gets its own ApiRepository request, separate from the one used for the main presenter.
     */
    private LocalStationPresenter getLocalStationPresenter() {
      return FragmentModule_ProvideLocalStationPresenterFactory.proxyProvideLocalStationPresenter(fragmentModule, getLocalStationView(), DaggerApplicationComponent.this.getApiRepository());
    }

    /**
     * Built from the activity, like the other activity-level views.
     */
    private InAppBillingContract.InAppBillingView getInAppBillingView() {
      return FragmentModule_ProvideInAppBillingViewFactory.proxyProvideInAppBillingView(fragmentModule, seedInstance);
    }

    /**
     * The module's in-app billing presenter method returns an InAppBillingLoginPresenter. Its
     * inputs are the billing view and a separate ApiRepository request.
     */
    private InAppBillingLoginPresenter getInAppBillingLoginPresenter() {
      return FragmentModule_ProvideInAppBillingPresenterFactory.proxyProvideInAppBillingPresenter(fragmentModule, getInAppBillingView(), DaggerApplicationComponent.this.getApiRepository());
    }

    /**
     * The session callback for the activity level is built from the activity. The member-info
     * fragment builds its own session callback from the fragment instead.
     */
    private SessionContract.ActCustomSchemaSessionCallback getActCustomSchemaSessionCallback() {
      return FragmentModule_ProvideSessionActCustomSchemaFactory.proxyProvideSessionActCustomSchema(fragmentModule, seedInstance);
    }

    /**
     * Combines the activity session callback with a fresh ApiRepository request.
     */
    private SessionActPresenter getSessionActPresenter() {
      return FragmentModule_ProvideSessionActPresenterFactory.proxyProvideSessionActPresenter(fragmentModule, getActCustomSchemaSessionCallback(), DaggerApplicationComponent.this.getApiRepository());
    }

    /**
     * Sets the fragment dispatcher first and then the five presenters. Example: one call runs
     * getApiRepository five times, so the module is asked for an ApiRepository five times, and
     * every one of those calls is wired to the single SolvolorHttpClient. A second injection of
     * the same activity repeats all of this and replaces each member.
     */
    private ActCustomSchema injectActCustomSchema(ActCustomSchema instance) {
      ActCustomSchema_MembersInjector.injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfFragment());
      ActCustomSchema_MembersInjector.injectPresenter(instance, getMainPresenter());
      ActCustomSchema_MembersInjector.injectExchangeSolvolorSessionPresenter(instance, getExchangeSolvolorSessionPresenter());
      ActCustomSchema_MembersInjector.injectLocalStationPresenter(instance, getLocalStationPresenter());
      ActCustomSchema_MembersInjector.injectInAppBillingLoginPresenter(instance, getInAppBillingLoginPresenter());
      ActCustomSchema_MembersInjector.injectSessionActPresenter(instance, getSessionActPresenter());
      return instance;
    }

    /**
     * Holds the V6FragmentLive until build. It has no module field: the graph it builds borrows
     * the activity's FragmentModule, so no other module can be supplied to it.
     */
    private final class V6FragmentLiveSubcomponentBuilder extends FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent.Builder {
      private V6FragmentLive seedInstance;

      @Override
      public FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent build() {
        // A build without a seed fails with IllegalStateException naming V6FragmentLive.
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentLive.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentLiveSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentLive instance) {
        // checkNotNull throws NullPointerException on null, so that case surfaces here instead of
        // in build.
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * One graph per injected V6FragmentLive. It stores only the fragment; the module comes from
     * the activity graph and the repository from the root.
     */
    private final class V6FragmentLiveSubcomponentImpl implements FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent {
      private V6FragmentLive seedInstance;

      private V6FragmentLiveSubcomponentImpl(V6FragmentLiveSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentLiveSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentLive fragment) {
        injectV6FragmentLive(fragment);
      }

      private HomeLiveContract.HomeLiveView getHomeLiveView() {
        // Built from the stored seedInstance rather than from the inject argument. The dispatcher
        // passes the same fragment to seedInstance and to inject, so in that path the two match.
        return FragmentModule_ProvideHomeLiveViewFactory.proxyProvideHomeLiveView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private HomeLivePresenter getHomeLivePresenter() {
        // Creates the view first, then asks the root for an ApiRepository. Both are new on each
        // call.
        return FragmentModule_ProvideHomeLivePresenterFactory.proxyProvideHomeLivePresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getHomeLiveView(), DaggerApplicationComponent.this.getApiRepository());
      }

      /**
       * Sets only the presenter. Injecting the same fragment again through a new graph gives it a
       * second presenter with a second view.
       */
      private V6FragmentLive injectV6FragmentLive(V6FragmentLive instance) {
        V6FragmentLive_MembersInjector.injectPresenter(instance, getHomeLivePresenter());
        return instance;
      }
    }

    /**
     * Same shape as the other fragment builders: it takes the fragment through seedInstance and
     * refuses to build without it.
     */
    private final class V6FragmentToYouSubcomponentBuilder extends FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent.Builder {
      private V6FragmentToYou seedInstance;

      @Override
      public FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentToYou.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentToYouSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentToYou instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentToYou. It stores the fragment for building the view when the
     * presenter is requested.
     */
    private final class V6FragmentToYouSubcomponentImpl implements FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent {
      private V6FragmentToYou seedInstance;

      private V6FragmentToYouSubcomponentImpl(V6FragmentToYouSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentToYouSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentToYou fragment) {
        injectV6FragmentToYou(fragment);
      }

      private HomeLiveContract.HomeToYouView getHomeToYouView() {
        // The view type is declared in HomeLiveContract, not in a contract of its own, so changes
        // to that contract affect both the live and to-you home fragments.
        return FragmentModule_ProvideHomeToYouViewFactory.proxyProvideHomeToYouView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private HomeToYouPresenter getHomeToYouPresenter() {
        // The to-you presenter takes the view above and its own ApiRepository request.
        return FragmentModule_ProvideHomeToYouPresenterFactory.proxyProvideHomeToYouPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getHomeToYouView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentToYou injectV6FragmentToYou(V6FragmentToYou instance) {
        // The presenter is the only injected member of this fragment.
        V6FragmentToYou_MembersInjector.injectPresenter(instance, getHomeToYouPresenter());
        return instance;
      }
    }

    /**
     * Builds the graph for the popular-program fragment. build throws IllegalStateException when
     * seedInstance was never called.
     */
    private final class V6FragmentPopularProgramSubcomponentBuilder extends FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent.Builder {
      private V6FragmentPopularProgram seedInstance;

      @Override
      public FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentPopularProgram.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentPopularProgramSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentPopularProgram instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentPopularProgram, holding the fragment that its view is made from.
     */
    private final class V6FragmentPopularProgramSubcomponentImpl implements FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent {
      private V6FragmentPopularProgram seedInstance;

      private V6FragmentPopularProgramSubcomponentImpl(V6FragmentPopularProgramSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentPopularProgramSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentPopularProgram fragment) {
        injectV6FragmentPopularProgram(fragment);
      }

      private HomePopularProgramContract.HomePopularProgramView getHomePopularProgramView() {
        // The module's show-more view method supplies the HomePopularProgramView for this
        // fragment.
        return FragmentModule_ProvideHomePopularProgramShowMoreViewFactory.proxyProvideHomePopularProgramShowMoreView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private HomePopularProgramPresenter getHomePopularProgramPresenter() {
        // Combines that view with a new ApiRepository request from the root.
        return FragmentModule_ProvideHomePopularProgramPresenterFactory.proxyProvideHomePopularProgramPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getHomePopularProgramView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentPopularProgram injectV6FragmentPopularProgram(V6FragmentPopularProgram instance) {
        V6FragmentPopularProgram_MembersInjector.injectPresenter(instance, getHomePopularProgramPresenter());
        return instance;
      }
    }

    /**
     * Builder for the program-guide fragment. It keeps the fragment only until build hands it to
     * the graph.
     */
    private final class V6FragmentProgramGuideSubcomponentBuilder extends FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent.Builder {
      private V6FragmentProgramGuide seedInstance;

      @Override
      public FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentProgramGuide.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentProgramGuideSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentProgramGuide instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for the parent program guide. The parent and child guide fragments have separate map
     * entries, so each one gets its own graph and presenter and they share only the FragmentModule
     * and the HTTP client.
     */
    private final class V6FragmentProgramGuideSubcomponentImpl implements FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent {
      private V6FragmentProgramGuide seedInstance;

      private V6FragmentProgramGuideSubcomponentImpl(V6FragmentProgramGuideSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentProgramGuideSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentProgramGuide fragment) {
        injectV6FragmentProgramGuide(fragment);
      }

      private ProgramGuideContract.ProgramGuideView getProgramGuideView() {
        // Built from the guide fragment held by this graph.
        return FragmentModule_ProvideProgramGuideViewFactory.proxyProvideProgramGuideView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private ProgramGuidePresenter getProgramGuidePresenter() {
        // Builds the view before asking for the repository, as every presenter getter in this
        // class does.
        return FragmentModule_ProvideProgramGuidePresenterFactory.proxyProvideProgramGuidePresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getProgramGuideView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentProgramGuide injectV6FragmentProgramGuide(V6FragmentProgramGuide instance) {
        V6FragmentProgramGuide_MembersInjector.injectPresenter(instance, getProgramGuidePresenter());
        return instance;
      }
    }

    /**
     * Builder for the child program-guide fragment. Each child fragment injected makes a new
     * builder of this kind.
     */
    private final class V6FragmentProgramGuideChildSubcomponentBuilder extends FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent.Builder {
      private V6FragmentProgramGuideChild seedInstance;

      @Override
      public FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentProgramGuideChild.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentProgramGuideChildSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentProgramGuideChild instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentProgramGuideChild. Two child fragments on screen get two graphs and
     * two independent presenters.
     */
    private final class V6FragmentProgramGuideChildSubcomponentImpl implements FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent {
      private V6FragmentProgramGuideChild seedInstance;

      private V6FragmentProgramGuideChildSubcomponentImpl(V6FragmentProgramGuideChildSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentProgramGuideChildSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentProgramGuideChild fragment) {
        injectV6FragmentProgramGuideChild(fragment);
      }

      private ProgramGuideChildContract.ProgramGuideChildView getProgramGuideChildView() {
        // Built from the child fragment held by this graph.
        return FragmentModule_ProvideProgramGuideChildViewFactory.proxyProvideProgramGuideChildView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private ProgramGuideChildPresenter getProgramGuideChildPresenter() {
        // A separate ApiRepository request from the one the parent guide used.
        return FragmentModule_ProvideProgramGuideChildPresenterFactory.proxyProvideProgramGuideChildPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getProgramGuideChildView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentProgramGuideChild injectV6FragmentProgramGuideChild(V6FragmentProgramGuideChild instance) {
        V6FragmentProgramGuideChild_MembersInjector.injectPresenter(instance, getProgramGuideChildPresenter());
        return instance;
      }
    }

    /**
     * Builder for the detail-program fragment. It requires a seed like the others before build
     * succeeds.
     */
    private final class V6FragmentHomeDetailProgramSubcomponentBuilder extends FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent.Builder {
      private V6FragmentHomeDetailProgram seedInstance;

      @Override
      public FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentHomeDetailProgram.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentHomeDetailProgramSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentHomeDetailProgram instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Keeps no fields: injecting this fragment needs only the root repository.
     */
    private final class V6FragmentHomeDetailProgramSubcomponentImpl implements FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent {
      private V6FragmentHomeDetailProgramSubcomponentImpl(V6FragmentHomeDetailProgramSubcomponentBuilder builder) {
      }

      @Override
      public void inject(V6FragmentHomeDetailProgram fragment) {
        injectV6FragmentHomeDetailProgram(fragment);
      }

      private V6FragmentHomeDetailProgram injectV6FragmentHomeDetailProgram(V6FragmentHomeDetailProgram instance) {
        // This fragment takes an ApiRepository directly instead of a presenter, and each injection
        // is one more module call.
        V6FragmentHomeDetailProgram_MembersInjector.injectApiRepository(instance, DaggerApplicationComponent.this.getApiRepository());
        return instance;
      }
    }

    /**
     * Builder for the search-result fragment. A null seed is rejected by checkNotNull, and a
     * missing one by build.
     */
    private final class V6FragmentSearchResultSubcomponentBuilder extends FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent.Builder {
      private V6FragmentSearchResult seedInstance;

      @Override
      public FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentSearchResult.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentSearchResultSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentSearchResult instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentSearchResult. Its view and presenter come from the look-up contract.
     */
    private final class V6FragmentSearchResultSubcomponentImpl implements FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent {
      private V6FragmentSearchResult seedInstance;

      private V6FragmentSearchResultSubcomponentImpl(V6FragmentSearchResultSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentSearchResultSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentSearchResult fragment) {
        injectV6FragmentSearchResult(fragment);
      }

      private LookUpContract.LookUpSearchResultView getLookUpSearchResultView() {
        // The look-up search-result view is built from the result fragment.
        return FragmentModule_ProvideLookUpSearchResultViewFactory.proxyProvideLookUpSearchResultView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private LookUpResultPresenter getLookUpResultPresenter() {
        // The LookUpResultPresenter gets that view plus a fresh ApiRepository.
        return FragmentModule_ProvideLookUpResultPresenterFactory.proxyProvideLookUpResultPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getLookUpSearchResultView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentSearchResult injectV6FragmentSearchResult(V6FragmentSearchResult instance) {
        V6FragmentSearchResult_MembersInjector.injectPresenter(instance, getLookUpResultPresenter());
        return instance;
      }
    }

    /**
     * Builder for the search-form fragment. The form and the result fragments get separate graphs,
     * so they do not share a presenter.
     */
    private final class V6FragmentSearchFormSubcomponentBuilder extends FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent.Builder {
      private V6FragmentSearchForm seedInstance;

      @Override
      public FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentSearchForm.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentSearchFormSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentSearchForm instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentSearchForm. Its presenter is a SearchHotWordPresenter.
     */
    private final class V6FragmentSearchFormSubcomponentImpl implements FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent {
      private V6FragmentSearchForm seedInstance;

      private V6FragmentSearchFormSubcomponentImpl(V6FragmentSearchFormSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentSearchFormSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentSearchForm fragment) {
        injectV6FragmentSearchForm(fragment);
      }

      private SearchHotWordContract.SearchHotWordView getSearchHotWordView() {
        // The hot-word view is built from the search-form fragment.
        return FragmentModule_ProvideSearchHotWordViewFactory.proxyProvideSearchHotWordView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private SearchHotWordPresenter getSearchHotWordPresenter() {
        // Presenter inputs are the hot-word view and a new ApiRepository request.
        return FragmentModule_ProvideSearchHotWordPresenterFactory.proxyProvideSearchHotWordPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getSearchHotWordView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentSearchForm injectV6FragmentSearchForm(V6FragmentSearchForm instance) {
        V6FragmentSearchForm_MembersInjector.injectPresenter(instance, getSearchHotWordPresenter());
        return instance;
      }
    }

    /**
     * Builder for the area fragment. It requires a seed before build succeeds.
     */
    private final class V6FragmentAreaSubcomponentBuilder extends FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent.Builder {
      private V6FragmentArea seedInstance;

      @Override
      public FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentArea.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentAreaSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentArea instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Keeps no fields, like the detail-program graph. Injection needs only the root repository.
     */
    private final class V6FragmentAreaSubcomponentImpl implements FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent {
      private V6FragmentAreaSubcomponentImpl(V6FragmentAreaSubcomponentBuilder builder) {
      }

      @Override
      public void inject(V6FragmentArea fragment) {
        injectV6FragmentArea(fragment);
      }

      private V6FragmentArea injectV6FragmentArea(V6FragmentArea instance) {
        // The area fragment receives the ApiRepository itself through injectRepository, with no
        // presenter in between.
        V6FragmentArea_MembersInjector.injectRepository(instance, DaggerApplicationComponent.this.getApiRepository());
        return instance;
      }
    }

    /**
     * Builder for the fifty-sound station list fragment, following the same seed-then-build order.
     */
    private final class V6FragmentStationList50SoundSubcomponentBuilder extends FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent.Builder {
      private V6FragmentStationList50Sound seedInstance;

      @Override
      public FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentStationList50Sound.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentStationList50SoundSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentStationList50Sound instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentStationList50Sound, storing the fragment its view is made from.
     */
    private final class V6FragmentStationList50SoundSubcomponentImpl implements FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent {
      private V6FragmentStationList50Sound seedInstance;

      private V6FragmentStationList50SoundSubcomponentImpl(V6FragmentStationList50SoundSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentStationList50SoundSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentStationList50Sound fragment) {
        injectV6FragmentStationList50Sound(fragment);
      }

      private StationList50SoundContract.StationList50SoundView getStationList50SoundView() {
        // The station-list view is built from this graph's fragment.
        return FragmentModule_ProvideStationList50SoundViewFactory.proxyProvideStationList50SoundView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private StationList50SoundPresenter getStationList50SoundPresenter() {
        // Presenter inputs are the station-list view and a fresh ApiRepository.
        return FragmentModule_ProvideStationList50SoundPresenterFactory.proxyProvideStationList50SoundPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getStationList50SoundView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentStationList50Sound injectV6FragmentStationList50Sound(V6FragmentStationList50Sound instance) {
        V6FragmentStationList50Sound_MembersInjector.injectPresenter(instance, getStationList50SoundPresenter());
        return instance;
      }
    }

    /**
     * Builder for the topic fragment. build throws IllegalStateException naming V6FragmentTopic
     * when no seed was given.
     */
    private final class V6FragmentTopicSubcomponentBuilder extends FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent.Builder {
      private V6FragmentTopic seedInstance;

      @Override
      public FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentTopic.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentTopicSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentTopic instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentTopic.
     */
    private final class V6FragmentTopicSubcomponentImpl implements FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent {
      private V6FragmentTopic seedInstance;

      private V6FragmentTopicSubcomponentImpl(V6FragmentTopicSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentTopicSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentTopic fragment) {
        injectV6FragmentTopic(fragment);
      }

      private TopicContract.TopicView getTopicView() {
        // The topic view is built from the fragment held by this graph.
        return FragmentModule_ProvideTopicViewFactory.proxyProvideTopicView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private TopicPresenter getTopicPresenter() {
        // Pairs the topic view with its own ApiRepository request.
        return FragmentModule_ProvideTopicPresenterFactory.proxyProvideTopicPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getTopicView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentTopic injectV6FragmentTopic(V6FragmentTopic instance) {
        V6FragmentTopic_MembersInjector.injectPresenter(instance, getTopicPresenter());
        return instance;
      }
    }

    /**
     * Builder for the news fragment. Its seedInstance setter and build follow the same rules as
     * the other fragment builders.
     */
    private final class V6FragmentSolvolorNewsSubcomponentBuilder extends FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent.Builder {
      private V6FragmentSolvolorNews seedInstance;

      @Override
      public FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentSolvolorNews.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentSolvolorNewsSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentSolvolorNews instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Fragment graph for V6FragmentSolvolorNews.
     */
    private final class V6FragmentSolvolorNewsSubcomponentImpl implements FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent {
      private V6FragmentSolvolorNews seedInstance;

      private V6FragmentSolvolorNewsSubcomponentImpl(V6FragmentSolvolorNewsSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentSolvolorNewsSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentSolvolorNews fragment) {
        injectV6FragmentSolvolorNews(fragment);
      }

      private SolvolorNewsContract.SolvolorNewsView getSolvolorNewsView() {
        // The module's home-news view provider returns a SolvolorNewsContract view built from this
        // fragment.
        return FragmentModule_ProvideHomeSolvolorNewsViewFactory.proxyProvideHomeSolvolorNewsView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private HomeSolvolorNewsPresenter getHomeSolvolorNewsPresenter() {
        // The news presenter takes the view from getSolvolorNewsView and a new ApiRepository
        // request.
        return FragmentModule_ProvideHomeSolvolorNewsPresenterFactory.proxyProvideHomeSolvolorNewsPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getSolvolorNewsView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentSolvolorNews injectV6FragmentSolvolorNews(V6FragmentSolvolorNews instance) {
        // Only the presenter is injected into the news fragment.
        V6FragmentSolvolorNews_MembersInjector.injectPresenter(instance, getHomeSolvolorNewsPresenter());
        return instance;
      }
    }

    /**
     * Builder for the favorites fragment.
     */
    private final class V6FragmentMyFavoriteSubcomponentBuilder extends FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent.Builder {
      private V6FragmentMyFavorite seedInstance;

      @Override
      public FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentMyFavorite.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentMyFavoriteSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentMyFavorite instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentMyFavorite. The editing fragment has its own separate graph, so the
     * two screens get different presenters.
     */
    private final class V6FragmentMyFavoriteSubcomponentImpl implements FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent {
      private V6FragmentMyFavorite seedInstance;

      private V6FragmentMyFavoriteSubcomponentImpl(V6FragmentMyFavoriteSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentMyFavoriteSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentMyFavorite fragment) {
        injectV6FragmentMyFavorite(fragment);
      }

      private MyFavoriteProgramContract.MyFavoriteView getMyFavoriteView() {
        // The favorites view is built from the fragment held by this graph.
        return FragmentModule_ProvideMyFavoriteViewFactory.proxyProvideMyFavoriteView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private MyFavoritePresenter getMyFavoritePresenter() {
        // Presenter inputs are the favorites view and a fresh ApiRepository.
        return FragmentModule_ProvideMyFavoritePresenterFactory.proxyProvideMyFavoritePresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getMyFavoriteView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentMyFavorite injectV6FragmentMyFavorite(V6FragmentMyFavorite instance) {
        V6FragmentMyFavorite_MembersInjector.injectPresenter(instance, getMyFavoritePresenter());
        return instance;
      }
    }

    /**
     * Builder for the favorite-editing fragment.
     */
    private final class V6FragmentEditMyFavoriteProgramSubcomponentBuilder extends FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent.Builder {
      private V6FragmentEditMyFavoriteProgram seedInstance;

      @Override
      public FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(V6FragmentEditMyFavoriteProgram.class.getCanonicalName() + " must be set");
        }
        return new V6FragmentEditMyFavoriteProgramSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(V6FragmentEditMyFavoriteProgram instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one V6FragmentEditMyFavoriteProgram, separate from the favorites list graph.
     */
    private final class V6FragmentEditMyFavoriteProgramSubcomponentImpl implements FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent {
      private V6FragmentEditMyFavoriteProgram seedInstance;

      private V6FragmentEditMyFavoriteProgramSubcomponentImpl(V6FragmentEditMyFavoriteProgramSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final V6FragmentEditMyFavoriteProgramSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(V6FragmentEditMyFavoriteProgram fragment) {
        injectV6FragmentEditMyFavoriteProgram(fragment);
      }

      private EditMyFavoriteProgramContract.EditMyFavoriteView getEditMyFavoriteView() {
        // The editing view is built from this graph's fragment.
        return FragmentModule_ProvideEditMyFavoriteViewFactory.proxyProvideEditMyFavoriteView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private EditMyFavoriteProgramPresenter getEditMyFavoriteProgramPresenter() {
        // The editing presenter gets its own ApiRepository request, separate from the list's
        // request.
        return FragmentModule_ProvideEditMyFavoritePresenterFactory.proxyProvideEditMyFavoritePresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getEditMyFavoriteView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private V6FragmentEditMyFavoriteProgram injectV6FragmentEditMyFavoriteProgram(V6FragmentEditMyFavoriteProgram instance) {
        V6FragmentEditMyFavoriteProgram_MembersInjector.injectPresenter(instance, getEditMyFavoriteProgramPresenter());
        return instance;
      }
    }

    /**
     * Builder for the genre personality-registration fragment.
     */
    private final class FragmentGenreRegisterPersonalitySubcomponentBuilder extends FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent.Builder {
      private FragmentGenreRegisterPersonality seedInstance;

      @Override
      public FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(FragmentGenreRegisterPersonality.class.getCanonicalName() + " must be set");
        }
        return new FragmentGenreRegisterPersonalitySubcomponentImpl(this);
      }

      @Override
      public void seedInstance(FragmentGenreRegisterPersonality instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one FragmentGenreRegisterPersonality.
     */
    private final class FragmentGenreRegisterPersonalitySubcomponentImpl implements FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent {
      private FragmentGenreRegisterPersonality seedInstance;

      private FragmentGenreRegisterPersonalitySubcomponentImpl(FragmentGenreRegisterPersonalitySubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final FragmentGenreRegisterPersonalitySubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(FragmentGenreRegisterPersonality fragment) {
        injectFragmentGenreRegisterPersonality(fragment);
      }

      private GenreRegisterPersonalityContract.GenreRegisterPersonalityView getGenreRegisterPersonalityView() {
        // The personality-registration view is built from this graph's fragment.
        return FragmentModule_ProvideGenreRegisterPersonalityViewFactory.proxyProvideGenreRegisterPersonalityView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private GenreRegisterPresenter getGenreRegisterPresenter() {
        // The module's personality presenter method returns a GenreRegisterPresenter, built from
        // the view above and a new ApiRepository.
        return FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory.proxyProvideGenreRegisterPersonalityPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getGenreRegisterPersonalityView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private FragmentGenreRegisterPersonality injectFragmentGenreRegisterPersonality(FragmentGenreRegisterPersonality instance) {
        FragmentGenreRegisterPersonality_MembersInjector.injectPresenter(instance, getGenreRegisterPresenter());
        return instance;
      }
    }

    /**
     * Builder for the genre program fragment.
     */
    private final class FragmentGenreProgramSubcomponentBuilder extends FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent.Builder {
      private FragmentGenreProgram seedInstance;

      @Override
      public FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(FragmentGenreProgram.class.getCanonicalName() + " must be set");
        }
        return new FragmentGenreProgramSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(FragmentGenreProgram instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one FragmentGenreProgram, separate from the genre registration graph.
     */
    private final class FragmentGenreProgramSubcomponentImpl implements FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent {
      private FragmentGenreProgram seedInstance;

      private FragmentGenreProgramSubcomponentImpl(FragmentGenreProgramSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final FragmentGenreProgramSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(FragmentGenreProgram fragment) {
        injectFragmentGenreProgram(fragment);
      }

      private GenreProgramContract.GenreProgramView getGenreProgramView() {
        // The genre program view is built from this graph's fragment.
        return FragmentModule_ProvideGenreProgramViewFactory.proxyProvideGenreProgramView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private GenreProgramPresenter getGenreProgramPresenter() {
        // Pairs the genre program view with a fresh ApiRepository.
        return FragmentModule_ProvideGenreProgramPresenterFactory.proxyProvideGenreProgramPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getGenreProgramView(), DaggerApplicationComponent.this.getApiRepository());
      }

      private FragmentGenreProgram injectFragmentGenreProgram(FragmentGenreProgram instance) {
        FragmentGenreProgram_MembersInjector.injectPresenter(instance, getGenreProgramPresenter());
        return instance;
      }
    }

    /**
     * Builder for the member-info fragment. It enforces the same seed requirement as the other
     * builders.
     */
    private final class FragmentMemberInfoSubcomponentBuilder extends FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent.Builder {
      private FragmentMemberInfo seedInstance;

      @Override
      public FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(FragmentMemberInfo.class.getCanonicalName() + " must be set");
        }
        return new FragmentMemberInfoSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(FragmentMemberInfo instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Graph for one FragmentMemberInfo. Its presenter is session-based, like the activity's
     * SessionActPresenter, but it is built from the fragment rather than the activity.
     */
    private final class FragmentMemberInfoSubcomponentImpl implements FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent {
      private FragmentMemberInfo seedInstance;

      private FragmentMemberInfoSubcomponentImpl(FragmentMemberInfoSubcomponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final FragmentMemberInfoSubcomponentBuilder builder) {
        this.seedInstance = builder.seedInstance;
      }

      @Override
      public void inject(FragmentMemberInfo fragment) {
        injectFragmentMemberInfo(fragment);
      }

      private SessionContract.MemberInfoSessionCallback getMemberInfoSessionCallback() {
        // The module's member-info view method returns a SessionContract.MemberInfoSessionCallback
        // made from this fragment.
        return FragmentModule_ProvideMemberInfoViewFactory.proxyProvideMemberInfoView(ActCustomSchemaSubcomponentImpl.this.fragmentModule, seedInstance);
      }

      private SessionMemberInfoPresenter getSessionMemberInfoPresenter() {
        // The member-info presenter takes that callback and its own ApiRepository request.
        return FragmentModule_ProvideSessionMemberInfoPresenterFactory.proxyProvideSessionMemberInfoPresenter(ActCustomSchemaSubcomponentImpl.this.fragmentModule, getMemberInfoSessionCallback(), DaggerApplicationComponent.this.getApiRepository());
      }

      private FragmentMemberInfo injectFragmentMemberInfo(FragmentMemberInfo instance) {
        // The presenter is the only member injected into the member-info fragment.
        FragmentMemberInfo_MembersInjector.injectPresenter(instance, getSessionMemberInfoPresenter());
        return instance;
      }
    }
  }
}
