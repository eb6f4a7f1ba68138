/*
 * Builds MVP presenters for the app's screens and binds each screen's concrete fragment or
 * ActCustomSchema activity to the contract view interface its presenter expects. Resolution runs
 * in two steps. A provide*View method narrows the instance bound in the graph to its contract
 * type, then the matching presenter method pairs that view with an ApiRepository built around the
 * injected SolvolorHttpClient. None of the methods carries a scope annotation, so each request
 * yields a fresh presenter and a fresh ApiRepository, while the view is whatever single object the
 * graph holds.
 */
package jp.solvolor.di.module;

import dagger.Provides;

import jp.solvolor.contract.DetailProgramContract;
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
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.FragmentGenreRegisterPersonality;
import jp.solvolor.player.FragmentMemberInfo;
import jp.solvolor.player.V6FragmentEditMyFavoriteProgram;
import jp.solvolor.player.V6FragmentLive;
import jp.solvolor.player.V6FragmentMyFavorite;
import jp.solvolor.player.V6FragmentPopularProgram;
import jp.solvolor.player.V6FragmentProgramGuide;
import jp.solvolor.player.V6FragmentProgramGuideChild;
import jp.solvolor.player.V6FragmentSolvolorNews;
import jp.solvolor.player.V6FragmentSearchForm;
import jp.solvolor.player.V6FragmentSearchResult;
import jp.solvolor.player.V6FragmentStationList50Sound;
import jp.solvolor.player.V6FragmentToYou;
import jp.solvolor.player.V6FragmentTopic;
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
import jp.solvolor.presenter.ProgramDetailPresenter;
import jp.solvolor.presenter.ProgramGuideChildPresenter;
import jp.solvolor.presenter.ProgramGuidePresenter;
import jp.solvolor.presenter.SearchHotWordPresenter;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.presenter.SessionMemberInfoPresenter;
import jp.solvolor.presenter.StationList50SoundPresenter;
import jp.solvolor.presenter.TopicPresenter;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.repo.ApiRepository;

/**
 * A concrete class with instance methods: the generated factories keep a FragmentModule and call
 * these methods on it, so a method's name and parameters must stay in step with its factory.
 */
@dagger.Module
public class FragmentModule {

    /**
     * SolvolorHttpClient has no provider in this module, so the graph installing it must supply
     * one. Because this method is unscoped, every presenter below gets its own ApiRepository.
     */
    @Provides
    public ApiRepository provideApiRepository(SolvolorHttpClient solvolorHttpClient) {
        return new ApiRepository(solvolorHttpClient);
    }

    /**
     * MainView resolves to the ActCustomSchema activity through provideMainView, so this presenter
     * can be built only where that activity is bound.
     */
    @Provides
    public MainPresenter provideMainPresenter(MainContract.MainView mainView, ApiRepository apiRepository) {
        return new MainPresenter(mainView, apiRepository);
    }

    /**
     * Example: HomeLiveView resolves through provideHomeLiveView to the bound V6FragmentLive, and
     * ApiRepository comes from provideApiRepository. The presenter is then constructed from those
     * two on every request.
     */
    @Provides
    public HomeLivePresenter provideHomeLivePresenter(HomeLiveContract.HomeLiveView homeLiveView, ApiRepository apiRepository) {
        return new HomeLivePresenter(homeLiveView, apiRepository);
    }

    /**
     * HomeToYouView is declared inside HomeLiveContract rather than in a contract of its own, and
     * provideHomeToYouView backs it with V6FragmentToYou.
     */
    @Provides
    public HomeToYouPresenter provideHomeToYouPresenter(HomeLiveContract.HomeToYouView homeToYouView, ApiRepository apiRepository) {
        return new HomeToYouPresenter(homeToYouView, apiRepository);
    }

    @Provides
    public ProgramGuidePresenter provideProgramGuidePresenter(ProgramGuideContract.ProgramGuideView programGuideView, ApiRepository apiRepository) {
        return new ProgramGuidePresenter(programGuideView, apiRepository);
    }

    @Provides
    public ProgramGuideChildPresenter provideProgramGuideChildPresenter(ProgramGuideChildContract.ProgramGuideChildView programGuideChildView, ApiRepository apiRepository) {
        return new ProgramGuideChildPresenter(programGuideChildView, apiRepository);
    }

    /**
     * Dagger matches on the parameter type, not its name, so the value that arrives is the
     * V6FragmentPopularProgram returned by provideHomePopularProgramShowMoreView.
     */
    @Provides
    public HomePopularProgramPresenter provideHomePopularProgramPresenter(HomePopularProgramContract.HomePopularProgramView homePopularProgramShowMoreView, ApiRepository apiRepository) {
        return new HomePopularProgramPresenter(homePopularProgramShowMoreView, apiRepository);
    }

    /**
     * No method in this module returns DetailProgramContract.DetailProgramView, so that binding
     * must come from whichever graph requests this presenter.
     */
    @Provides
    public ProgramDetailPresenter provideProgramDetailPresenter(DetailProgramContract.DetailProgramView detailProgramView, ApiRepository apiRepository) {
        return new ProgramDetailPresenter(detailProgramView, apiRepository);
    }

    /**
     * The view here is V6FragmentSearchResult, bound through provideLookUpSearchResultView.
     */
    @Provides
    public LookUpResultPresenter provideLookUpResultPresenter(LookUpContract.LookUpSearchResultView lookUpSearchResultView, ApiRepository apiRepository) {
        return new LookUpResultPresenter(lookUpSearchResultView, apiRepository);
    }

    /**
     * The search-hot-word view is V6FragmentSearchForm; see provideSearchHotWordView.
     */
    @Provides
    public SearchHotWordPresenter provideSearchHotWordPresenter(SearchHotWordContract.SearchHotWordView searchHotWordView, ApiRepository apiRepository) {
        return new SearchHotWordPresenter(searchHotWordView, apiRepository);
    }

    @Provides
    public StationList50SoundPresenter provideStationList50SoundPresenter(StationList50SoundContract.StationList50SoundView stationList50SoundView, ApiRepository apiRepository) {
        return new StationList50SoundPresenter(stationList50SoundView, apiRepository);
    }

    @Provides
    public TopicPresenter provideTopicPresenter(TopicContract.TopicView topicView, ApiRepository apiRepository) {
        return new TopicPresenter(topicView, apiRepository);
    }

    @Provides
    public HomeSolvolorNewsPresenter provideHomeSolvolorNewsPresenter(SolvolorNewsContract.SolvolorNewsView solvolorNewsView, ApiRepository apiRepository) {
        return new HomeSolvolorNewsPresenter(solvolorNewsView, apiRepository);
    }

    @Provides
    public MyFavoritePresenter provideMyFavoritePresenter(MyFavoriteProgramContract.MyFavoriteView myFavoriteView, ApiRepository apiRepository) {
        return new MyFavoritePresenter(myFavoriteView, apiRepository);
    }

    /**
     * FragmentModule_ProvideEditMyFavoritePresenterFactory calls this method by this exact name,
     * so a rename must be matched there.
     */
    @Provides
    public EditMyFavoriteProgramPresenter provideEditMyFavoritePresenter(EditMyFavoriteProgramContract.EditMyFavoriteView editMyFavoriteView, ApiRepository apiRepository) {
        return new EditMyFavoriteProgramPresenter(editMyFavoriteView, apiRepository);
    }

    /**
     * Dagger keys this provider on its return type, GenreRegisterPresenter. A request for that
     * type lands here even though the method name refers to the personality screen.
     */
    @Provides
    public GenreRegisterPresenter provideGenreRegisterPersonalityPresenter(GenreRegisterPersonalityContract.GenreRegisterPersonalityView genreRegisterPersonalityView, ApiRepository apiRepository) {
        return new GenreRegisterPresenter(genreRegisterPersonalityView, apiRepository);
    }

    @Provides
    public GenreProgramPresenter provideGenreProgramPresenter(GenreProgramContract.GenreProgramView genreProgramView, ApiRepository apiRepository) {
        return new GenreProgramPresenter(genreProgramView, apiRepository);
    }

    /**
     * The view is ActCustomSchema through provideSessionExchangeView. If this method returns null,
     * the generated factory throws NullPointerException rather than passing the null on.
     */
    @Provides
    public ExchangeSolvolorSessionPresenter provideExchangeSolvolorSessionPresenter(ExchangeSolvolorSessionContract.SessionExchangeView sessionExchangeView, ApiRepository apiRepository) {
        return new ExchangeSolvolorSessionPresenter(sessionExchangeView, apiRepository);
    }

    @Provides
    public LocalStationPresenter provideLocalStationPresenter(LocalStationContract.LocalStationView localStationView, ApiRepository apiRepository) {
        return new LocalStationPresenter(localStationView, apiRepository);
    }

    /**
     * Both session presenters share SessionContract but take different callbacks: this one gets
     * the activity, and the next one gets FragmentMemberInfo.
     */
    @Provides
    public SessionActPresenter provideSessionActPresenter(SessionContract.ActCustomSchemaSessionCallback actCustomSchemaSessionCallback, ApiRepository apiRepository) {
        return new SessionActPresenter(actCustomSchemaSessionCallback, apiRepository);
    }

    @Provides
    public SessionMemberInfoPresenter provideSessionMemberInfoPresenter(SessionContract.MemberInfoSessionCallback memberInfoSessionCallback, ApiRepository apiRepository) {
        return new SessionMemberInfoPresenter(memberInfoSessionCallback, apiRepository);
    }

    /**
     * Keyed on InAppBillingLoginPresenter, the return type, regardless of the method name; its
     * view is the ActCustomSchema activity.
     */
    @Provides
    public InAppBillingLoginPresenter provideInAppBillingPresenter(InAppBillingContract.InAppBillingView billingView, ApiRepository apiRepository) {
        return new InAppBillingLoginPresenter(billingView, apiRepository);
    }


    // bind interfaces
    @Provides
    public EditMyFavoriteProgramContract.EditMyFavoriteView provideEditMyFavoriteView(V6FragmentEditMyFavoriteProgram fragment) {
        // Hands back the same fragment object, only narrowed to the contract type.
        // V6FragmentEditMyFavoriteProgram must be bound in the graph, for example as a seeded
        // instance, or this binding cannot resolve.
        return fragment;
    }

    @Provides
    public GenreProgramContract.GenreProgramView provideGenreProgramView(FragmentGenreProgram fragment) {
        return fragment;
    }

    /**
     * The genre-register presenter receives FragmentGenreRegisterPersonality through this
     * narrowing.
     */
    @Provides
    public GenreRegisterPersonalityContract.GenreRegisterPersonalityView provideGenreRegisterPersonalityView(FragmentGenreRegisterPersonality fragment) {
        return fragment;
    }

    /**
     * A view method like this is the only path from a concrete screen to its presenter's view
     * argument in this module. A graph lacking V6FragmentLive therefore cannot build
     * HomeLivePresenter.
     */
    @Provides
    public HomeLiveContract.HomeLiveView provideHomeLiveView(V6FragmentLive fragment) {
        return fragment;
    }

    @Provides
    public HomePopularProgramContract.HomePopularProgramView provideHomePopularProgramShowMoreView(V6FragmentPopularProgram fragment) {
        return fragment;
    }

    /**
     * Inside the news fragment's subcomponent, the seeded V6FragmentSolvolorNews is the object
     * being injected, so its presenter is wired back to that same fragment.
     */
    @Provides
    public SolvolorNewsContract.SolvolorNewsView provideHomeSolvolorNewsView(V6FragmentSolvolorNews fragment) {
        return fragment;
    }

    /**
     * HomeLiveContract has two view types bound to different fragments: HomeLiveView to
     * V6FragmentLive above, and HomeToYouView to V6FragmentToYou here.
     */
    @Provides
    public HomeLiveContract.HomeToYouView provideHomeToYouView(V6FragmentToYou fragment) {
        return fragment;
    }

    /**
     * ActCustomSchema backs five contract types in this module: InAppBillingView,
     * LocalStationView, MainView, ActCustomSchemaSessionCallback and SessionExchangeView. The five
     * presenters built from them therefore all talk to the same activity object.
     */
    @Provides
    public InAppBillingContract.InAppBillingView provideInAppBillingView(ActCustomSchema activity) {
        return activity;
    }

    @Provides
    public LocalStationContract.LocalStationView provideLocalStationView(ActCustomSchema activity) {
        return activity;
    }

    /**
     * V6FragmentSearchResult is seeded by its own subcomponent builder, so this resolves to the
     * fragment under injection.
     */
    @Provides
    public LookUpContract.LookUpSearchResultView provideLookUpSearchResultView(V6FragmentSearchResult fragment) {
        return fragment;
    }

    @Provides
    public MainContract.MainView provideMainView(ActCustomSchema activity) {
        return activity;
    }

    /**
     * FragmentMemberInfo serves as the member-info session callback handed to
     * SessionMemberInfoPresenter.
     */
    @Provides
    public SessionContract.MemberInfoSessionCallback provideMemberInfoView(FragmentMemberInfo fragment) {
        return fragment;
    }

    @Provides
    public MyFavoriteProgramContract.MyFavoriteView provideMyFavoriteView(V6FragmentMyFavorite fragment) {
        return fragment;
    }

    @Provides
    public ProgramGuideChildContract.ProgramGuideChildView provideProgramGuideChildView(V6FragmentProgramGuideChild fragment) {
        return fragment;
    }

    @Provides
    public ProgramGuideContract.ProgramGuideView provideProgramGuideView(V6FragmentProgramGuide fragment) {
        return fragment;
    }

    /**
     * Returns the seeded V6FragmentSearchForm as the view of SearchHotWordPresenter.
     */
    @Provides
    public SearchHotWordContract.SearchHotWordView provideSearchHotWordView(V6FragmentSearchForm fragment) {
        return fragment;
    }

    @Provides
    public SessionContract.ActCustomSchemaSessionCallback provideSessionActCustomSchema(ActCustomSchema activity) {
        return activity;
    }

    @Provides
    public ExchangeSolvolorSessionContract.SessionExchangeView provideSessionExchangeView(ActCustomSchema activity) {
        return activity;
    }

    /**
     * Returns the seeded V6FragmentStationList50Sound as its presenter's view.
     */
    @Provides
    public StationList50SoundContract.StationList50SoundView provideStationList50SoundView(V6FragmentStationList50Sound fragment) {
        return fragment;
    }

    /**
     * Returns the seeded V6FragmentTopic; TopicPresenter receives it as TopicView.
     */
    @Provides
    public TopicContract.TopicView provideTopicView(V6FragmentTopic fragment) {
        return fragment;
    }
}
