/*
 * Hosts a paginated game list: it takes an auth callback from GameListAuthHolder, builds the
 * repository and ViewModel from it, and renders ViewModel flows into five adapters chained in one
 * ConcatAdapter on a two-column grid. Data flows one way: scrolling calls loadMoreGames, clicks
 * call launchGame, and the uiState, games, recentGames, pagingState, preloadConf and one-shot
 * error flows are collected only while the activity is at least STARTED. Several helpers convert
 * ConcatAdapter global positions into positions local to gameListAdapter. Banner auto-scroll
 * follows resume and pause, and the auth holder is cleared only when the activity really finishes.
 */
package com.tencent.wagameglobal.extendGameList

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.wagameglobal.extendGameList.data.GameListRepository
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListUIConfig
import com.tencent.wagameglobal.extendGameList.data.preload.PreloadScheduler
import com.tencent.wagameglobal.extendGameList.ui.adapter.FooterAdapter
import com.tencent.wagameglobal.extendGameList.ui.adapter.GameListAdapter
import com.tencent.wagameglobal.extendGameList.ui.adapter.section.BannerSectionAdapter
import com.tencent.wagameglobal.extendGameList.ui.adapter.section.GameHeaderAdapter
import com.tencent.wagameglobal.extendGameList.ui.adapter.section.RecentSectionAdapter
import com.tencent.wagameglobal.extendGameList.ui.decoration.GridSpacingDecoration
import com.tencent.wagameglobal.extendGameList.ui.state.GameListUiState
import com.tencent.wagameglobal.extendGameList.util.SvgColorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GameListActivity : AppCompatActivity() {

    private lateinit var viewModel: GameListViewModel

    /**
     * Assigned once in onCreate and shared by the repository and every launchGame call, so it must
     * be set before anything that can trigger a load or a click.
     */
    private lateinit var getAuthCode: GetAuthCodeCallback

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewLoading: View
    private lateinit var viewError: View
    private lateinit var tvErrorMessage: TextView
    private lateinit var btnRetry: TextView

    private lateinit var bannerSectionAdapter: BannerSectionAdapter
    private lateinit var recentSectionAdapter: RecentSectionAdapter
    private lateinit var gameHeaderAdapter: GameHeaderAdapter
    private lateinit var gameListAdapter: GameListAdapter
    private lateinit var footerAdapter: FooterAdapter
    private lateinit var concatAdapter: ConcatAdapter

    /**
     * The three click handlers differ only in the UiArea tag passed along, which lets launch
     * reports tell banner, recent and grid taps apart.
     */
    private fun onBannerClick(game: GameItem) {
        viewModel.launchGame(game, getAuthCode, GameListReport.UiArea.BANNER)
    }

    private fun onRecentClick(game: GameItem) {
        viewModel.launchGame(game, getAuthCode, GameListReport.UiArea.RECENT)
    }

    private fun onGamesClick(game: GameItem) {
        viewModel.launchGame(game, getAuthCode, GameListReport.UiArea.GAMES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The auth check runs before setContentView, so on an early return no view or adapter
        // lateinit is set; onDestroy must guard any access to them.
        val callback = GameListAuthHolder.get()
        if (callback == null) {
            Toast.makeText(this, R.string.minigame_gl_error_login_expired, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        getAuthCode = callback

        setupImmersiveStatusBar()
        setContentView(R.layout.minigame_activity_game_list)

        coordinatorLayout = findViewById(R.id.minigame_coordinator_layout)
        btnBack = findViewById(R.id.minigame_btn_back)
        tvTitle = findViewById(R.id.minigame_tv_title)
        recyclerView = findViewById(R.id.minigame_recycler_view)
        viewLoading = findViewById(R.id.minigame_view_loading)
        viewError = findViewById(R.id.minigame_view_error)
        tvErrorMessage = viewError.findViewById(R.id.minigame_tv_error_message)
        btnRetry = viewError.findViewById(R.id.minigame_btn_retry)

        // 由代码统一处理系统栏 inset
        applyEdgeToEdgeInsets()

        // ViewModelProvider keeps the ViewModel across configuration changes, so this repository
        // and factory are used only when no ViewModel exists yet; after a rotation the existing
        // instance is returned.
        val repository = GameListRepository(getAuthCode)
        val factory = GameListViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory)[GameListViewModel::class.java]

        setupToolbar()
        setupRecyclerView()
        observeState()

        // Called on every onCreate, including after a configuration change, so whether that
        // reloads depends on the ViewModel.
        viewModel.loadInitData()
    }

    /**
     * 开启 edge-to-edge，状态栏透明，状态栏 / 导航栏使用深色图标。
     */
    private fun setupImmersiveStatusBar() {
        // 启用 edge-to-edge：内容可延伸到状态栏 / 导航栏 / 刘海区域
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // 状态栏和导航栏使用深色图标
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true

        // 状态栏透明
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun setupToolbar() {
        // Reports an EXIT with value 1 before finishing, so the report is issued even though the
        // activity is then torn down.
        btnBack.setOnClickListener {
            GameListReport(GameListReport.Action.EXIT, GameListReport.UiArea.PAGE_GLOBAL, 1L).report()
            finish()
        }
    }

    /**
     * Builds the adapters before the layout manager because the span lookup and the decoration
     * both hold references to gameListAdapter and concatAdapter.
     */
    private fun setupRecyclerView() {
        bannerSectionAdapter = BannerSectionAdapter { onBannerClick(it) }
        recentSectionAdapter = RecentSectionAdapter { onRecentClick(it) }
        gameHeaderAdapter = GameHeaderAdapter()
        gameListAdapter = GameListAdapter { onGamesClick(it) }
        footerAdapter = FooterAdapter()

        // setIsolateViewTypes(true) 让每段 adapter 的 viewType 占独立区段，
        // 避免不同 adapter 之间同号 viewType 互相复用引起 ViewHolder 类型冲突
        val config = ConcatAdapter.Config.Builder()
            .setIsolateViewTypes(true)
            .build()
        // Section order here sets the global positions: banner, recent, header, game grid, footer.
        // localPositionIn sums item counts in this order, so reordering changes every offset.
        concatAdapter = ConcatAdapter(
            config,
            bannerSectionAdapter,
            recentSectionAdapter,
            gameHeaderAdapter,
            gameListAdapter,
            footerAdapter
        )

        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With one banner row, one recent row, one header and ten games, global positions 3 to
            // 12 are games and take one span each, while positions 0 to 2 and the footer at 13
            // take both spans.
            override fun getSpanSize(position: Int): Int {
                // position 是 concatAdapter 全局坐标，需换算成 gameListAdapter 本地坐标：
                // 游戏项占 1 列，其余区域占满 2 列
                return if (localPositionIn(position, gameListAdapter) >= 0) 1 else 2
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = concatAdapter
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                2,
                gameListAdapter,
                concatAdapter
            )
        )
        // pagingScrollListener is a property initialised when the activity object is constructed,
        // so it already exists when onCreate reaches this call even though it is declared further
        // down.
        recyclerView.addOnScrollListener(pagingScrollListener)

        // 禁用 RecyclerView 默认 item 动画
        recyclerView.itemAnimator = null

        // 把 viewType 100 的回收池上限从默认的 5 提到 20，减少新建 ViewHolder 时的 inflate
        recyclerView.recycledViewPool.setMaxRecycledViews(100, 20)
        // 增加离屏 item 的缓存数量，方向切换时无需立刻 detach / rebind
        recyclerView.setItemViewCacheSize(4)
        // RecyclerView 自身尺寸不随 adapter 内容变化
        recyclerView.setHasFixedSize(true)
    }

    /**
     * 向下滚动时或滚动停止时检查是否需要加载下一页
     */
    private val pagingScrollListener = object : RecyclerView.OnScrollListener() {
        // onScrolled also fires with dy of 0 after layout passes, so the dy check means only
        // downward scrolling triggers a load check; the idle state change covers a fling that
        // stops near the end.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy <= 0) return
            tryTriggerLoadMore(recyclerView)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            tryTriggerLoadMore(recyclerView)
        }
    }

    /** 列表底端预加载的 item 数量 */
    private val loadMoreThresholdItems = 6

    /**
     * Called on many scroll events in a row, so loadMoreGames may be requested repeatedly; this
     * method does no de-duplication of its own.
     */
    private fun tryTriggerLoadMore(recyclerView: RecyclerView) {
        val lm = recyclerView.layoutManager as? GridLayoutManager ?: return
        // A NO_POSITION result means nothing is laid out yet, which happens before the first data
        // arrives.
        val lastVisibleGlobal = lm.findLastVisibleItemPosition()
        if (lastVisibleGlobal == RecyclerView.NO_POSITION) return
        // findLastVisibleItemPosition 返回 concatAdapter 全局索引，
        // 与 gameListAdapter.itemCount（游戏列表自身长度）比较之前，必须先换算成游戏侧的相对位置
        val lastVisibleInGames = localPositionIn(lastVisibleGlobal, gameListAdapter)
        // A negative value means the last visible row lies in another section, such as the footer
        // or the header, and then no load is requested.
        if (lastVisibleInGames < 0) return
        val gameCount = gameListAdapter.itemCount
        if (gameCount <= 0) return
        // 在最底下 N 条游戏内就开始请求下一页
        if (lastVisibleInGames >= gameCount - loadMoreThresholdItems) {
            // With 20 games and a threshold of 6, a request starts once the last visible game
            // index reaches 14, i.e. while six games are still below it.
            viewModel.loadMoreGames()
        }
    }

    private fun observeState() {
        this.lifecycleScope.launch {
            // repeatOnLifecycle cancels every collector launched in this block when the activity
            // drops below STARTED and relaunches them all on the next start, so each observe
            // helper must only launch and not block.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeUiState(this)
                observeGames(this)
                observeRecent(this)
                observePaging(this)
                observeOneShotEvents(this)
                observePreload(this)
            }
        }
    }

    private fun observeUiState(scope: CoroutineScope): Job {
        return scope.launch {
            // collectLatest cancels handling of an older state when a newer one arrives; the
            // Success branch hides state views first so the list is visible before content is
            // applied.
            viewModel.uiState.collectLatest { state ->
                when (state) {
                    is GameListUiState.Loading -> showLoading()
                    is GameListUiState.Error -> showError(state.isNetworkError, state.isAuthError, state.isDataError)
                    is GameListUiState.Success -> {
                        hideStateViews()
                        applyTheme(state.config)
                        // Read before submitBanners so reportFirstExpose can tell whether this
                        // submission is the first non-empty one.
                        val wasEmpty = bannerSectionAdapter.itemCount == 0
                        bannerSectionAdapter.submitBanners(state.banners)
                        reportFirstExpose(GameListReport.UiArea.BANNER, wasEmpty, state.banners.isNotEmpty())
                        gameHeaderAdapter.applyConfig(state.config)
                    }
                }
            }
        }
    }

    /**
     * Header and footer visibility are set before the list is submitted so all three sections
     * change for the same emission.
     */
    private fun observeGames(scope: CoroutineScope): Job {
        return scope.launch {
            viewModel.games.collectLatest { games ->
                val wasEmpty = gameListAdapter.itemCount == 0
                val nowHas = games.isNotEmpty()
                // 列表非空才显示 Header + Footer；空列表时整体隐藏
                gameHeaderAdapter.setVisible(nowHas)
                footerAdapter.setVisible(nowHas)
                gameListAdapter.submitList(games)
                reportFirstExpose(GameListReport.UiArea.GAMES, wasEmpty, nowHas)
            }
        }
    }

    /**
     * Same first-exposure pattern as the grid, measured on recentSectionAdapter's count before the
     * submission.
     */
    private fun observeRecent(scope: CoroutineScope): Job {
        return scope.launch {
            viewModel.recentGames.collectLatest { games ->
                val wasEmpty = recentSectionAdapter.itemCount == 0
                recentSectionAdapter.submitGames(games)
                reportFirstExpose(GameListReport.UiArea.RECENT, wasEmpty, games.isNotEmpty())
            }
        }
    }

    /**
     * Every paging state is forwarded to the footer, which shows it only while setVisible(true)
     * was last applied.
     */
    private fun observePaging(scope: CoroutineScope): Job {
        return scope.launch {
            viewModel.pagingState.collectLatest { state ->
                footerAdapter.setState(state)
            }
        }
    }

    /**
     * Launches three independent collectors that show one short toast per emitted event; unlike
     * the other observe helpers it returns no Job.
     */
    private fun observeOneShotEvents(scope: CoroutineScope) {
        scope.launch {
            viewModel.loadMoreError.collect {
                Toast.makeText(this@GameListActivity, R.string.minigame_gl_toast_load_more_failed, Toast.LENGTH_SHORT).show()
            }
        }
        scope.launch {
            viewModel.authExpiredError.collect {
                Toast.makeText(this@GameListActivity, R.string.minigame_gl_toast_login_expired, Toast.LENGTH_SHORT).show()
            }
        }
        scope.launch {
            viewModel.launchTooFastError.collect {
                Toast.makeText(this@GameListActivity, R.string.minigame_gl_toast_launch_too_fast, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 列表对应区域首次出现数据时上报一次曝光；后续数据更新不重复上报。
     * - wasEmpty: 提交前 adapter 是否为空（空 → 本次提交就是首次）
     * - nowHas:   提交后是否有数据（没数据不上报）
     */
    private fun reportFirstExpose(area: GameListReport.UiArea, wasEmpty: Boolean, nowHas: Boolean) {
        // Both conditions are needed: a list going from 0 to 5 items reports once, 5 to 8 does
        // not, and 0 to 0 does not.
        if (wasEmpty && nowHas) {
            GameListReport(GameListReport.Action.EXPOSE, area, 0L).report()
        }
    }

    private fun observePreload(scope: CoroutineScope): Job {
        // Uses collect rather than collectLatest, so each emitted config is handed to
        // PreloadScheduler in emission order.
        return scope.launch {
            viewModel.preloadConf.collect { conf ->
                PreloadScheduler.schedule(this@GameListActivity, conf)
            }
        }
    }

    /**
     * Every colour comes from the config through SvgColorUtil.parseColor, except
     * recentSection.color, which is passed to the recent adapter as the raw string.
     */
    private fun applyTheme(config: GameListUIConfig) {
        Log.d("applyTheme", "config: $config")

        // ===== 顶部 =====
        val title = config.title.text.ifEmpty {
            getString(R.string.minigame_gl_title_instant_game)
        }
        // An empty config title falls back to the localised default title resource.
        tvTitle.text = title
        tvTitle.setTextColor(SvgColorUtil.parseColor(config.title.fontColor))

        // ===== Play 按钮：背景色 + 文字色 =====
        val playBtnBg = SvgColorUtil.parseColor(config.playButton.color)
        val playBtnText = SvgColorUtil.parseColor(config.playButton.fontColor)

        // ===== Banner =====
        val bannerName = SvgColorUtil.parseColor(config.bannerTitle.fontColor)
        val bannerNum = SvgColorUtil.parseColor(config.bannerText.fontColor)
        bannerSectionAdapter.applyColors(
            playBtnBg,
            playBtnText,
            bannerName,
            bannerNum
        )

        // ===== 最近游戏 =====
        val recentCardColor = SvgColorUtil.parseColor(config.recentCard.color)
        val recentCardTitleColor = SvgColorUtil.parseColor(config.recentCard.fontColor)
        val recentSectionTitleColor = SvgColorUtil.parseColor(config.recentSection.fontColor)
        // An empty recent section text falls back to the localised default section title.
        val recentSectionTitle = config.recentSection.text.ifEmpty {
            getString(R.string.minigame_gl_section_recent)
        }
        recentSectionAdapter.applyConfig(
            recentSectionTitle,
            recentSectionTitleColor,
            config.recentSection.color,
            recentCardColor,
            recentCardTitleColor
        )

        // ===== All Games =====
        val cardGradientStart = SvgColorUtil.parseColor(config.gameCard.fontColor)
        // The gradient end is fixed to white while its start comes from gameCard.fontColor, and
        // tag.color supplies the home button text colour.
        val cardGradientEnd = SvgColorUtil.parseColor("#FFFFFF")
        val homeButtonTextColor = SvgColorUtil.parseColor(config.tag.color)
        gameListAdapter.applyColors(cardGradientStart, homeButtonTextColor, cardGradientEnd)
    }

    /**
     * Loading, error and list states are mutually exclusive: each of the three state helpers sets
     * all three views so none is left over from a previous state.
     */
    private fun showLoading() {
        viewLoading.visibility = View.VISIBLE
        viewError.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    private fun showError(isNetworkError: Boolean, isAuthError: Boolean = false, isDataError: Boolean = false) {
        viewLoading.visibility = View.GONE
        viewError.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        // The auth error takes priority over the data error; any other combination shows the
        // network message.
        tvErrorMessage.setText(
            when {
                isAuthError -> R.string.minigame_gl_error_login_expired
                isDataError -> R.string.minigame_gl_error_data_load_failed
                else -> R.string.minigame_gl_error_network
            }
        )

        // The retry listener is reinstalled on every error and reruns the same initial load used
        // by onCreate.
        btnRetry.setOnClickListener {
            viewModel.loadInitData()
        }
    }

    private fun hideStateViews() {
        viewLoading.visibility = View.GONE
        viewError.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Activity 前后台切换时同步 banner 自动轮播的启停。
     * - onResume：列表恢复可见 → 恢复 banner 轮播
     * - onPause：列表离开前台 → 暂停轮播
     */
    override fun onResume() {
        // Restarts banner auto-scroll each time the activity returns to the foreground; onPause
        // stops it again.
        super.onResume()
        bannerSectionAdapter.startAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        bannerSectionAdapter.stopAutoScroll()
    }

    /**
     * 把 concatAdapter 全局 position 转成 [target] 自身的 0-based 本地 position。
     * 用于 GridLayoutManager.SpanSizeLookup 跟滚动监听器这些需要"该位置属于哪个子 adapter、相对第几项"
     * 的地方，避免直接拿全局坐标给子 adapter 用导致的隐式越界。
     * 找不到（position 不在 [target] 范围内）时返回 -1。
     */
    private fun localPositionIn(globalPosition: Int, target: RecyclerView.Adapter<*>): Int {
        // With counts 1, 1, 1, 10 and 1, scanning reaches gameListAdapter at offset 3, so global
        // 12 maps to local 9 and global 13 returns -1 because it is past offset plus count.
        var offset = 0
        for (adapter in concatAdapter.adapters) {
            val n = adapter.itemCount
            // Identity comparison is used so only this exact adapter instance matches; the scan
            // stops at the target even when the position lies beyond it.
            if (adapter === target) {
                return if (globalPosition in offset until (offset + n)) {
                    globalPosition - offset
                } else -1
            }
            offset += n
        }
        return -1
    }

    override fun onDestroy() {
        // finish() inside onCreate skips onStart and onResume and goes straight to onDestroy,
        // which is why the adapter field is checked before use.
        super.onDestroy()
        // 停止 banner 自动轮播；onCreate 提前 finish() 时 adapter 尚未创建
        if (::bannerSectionAdapter.isInitialized) {
            bannerSectionAdapter.stopAutoScroll()
        }
        // 屏幕旋转 / 主题切换等 config change 不会真正退出页面，
        // 清空 holder 会让新一轮 onCreate 读 null 后立即 finish() 把页面秒关。
        if (!isChangingConfigurations) {
            GameListAuthHolder.unregister()
        }
    }

    /**
     * 给 [coordinatorLayout] 根和 [recyclerView] 注册 [ViewCompat.setOnApplyWindowInsetsListener]，
     * 把系统栏 / 刘海 inset 叠加到各自原有的 padding 上。
     * 监听器原样返回 [WindowInsetsCompat]，不消费 inset。
     */
    private fun applyEdgeToEdgeInsets() {
        // Combining system bars and display cutout in one mask means a notch inset counts even
        // when it is larger than the status bar.
        val typeMask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

        // -- 根：叠加左 / 顶 / 右 --
        val rootPadTop = coordinatorLayout.paddingTop
        val rootPadLeft = coordinatorLayout.paddingLeft
        val rootPadRight = coordinatorLayout.paddingRight
        // The base paddings are captured once outside the listener, so repeated inset dispatches
        // do not accumulate; a top padding of 8 with a 40 inset stays at 48 on every pass.
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout) { v, windowInsets ->
            val insets = windowInsets.getInsets(typeMask)
            v.updatePadding(
                left = rootPadLeft + insets.left,
                top = rootPadTop + insets.top,
                right = rootPadRight + insets.right,
                bottom = v.paddingBottom  // 底部不参与（由 recyclerView 自己处理）
            )
            // Returning the insets unconsumed lets them continue to child views such as the
            // recyclerView listener below.
            windowInsets
        }

        // -- recyclerView：只叠 左 / 底 / 右 --
        val bottomBasePadding = recyclerView.paddingBottom
        val leftBasePadding = recyclerView.paddingLeft
        val rightBasePadding = recyclerView.paddingRight
        // With a base bottom padding of 16 and a navigation bar inset of 48, the list gets 64
        // bottom padding so the last rows can scroll above the bar.
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView) { v, windowInsets ->
            val insets = windowInsets.getInsets(typeMask)
            v.updatePadding(
                left = leftBasePadding + insets.left,
                right = rightBasePadding + insets.right,
                bottom = bottomBasePadding + insets.bottom
            )
            windowInsets
        }

        // 请求重新分发一次 inset
        ViewCompat.requestApplyInsets(coordinatorLayout)
        // Both views are requested separately so each listener runs at least once even if the
        // initial dispatch happened before the listeners were attached.
        ViewCompat.requestApplyInsets(recyclerView)
    }
}
