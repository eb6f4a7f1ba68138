/*
 * Shows adapter items as a horizontal row of equal-width panels that the user swipes one at a
 * time, with a row of dots along the bottom marking the position. Every scroll goes through move,
 * which clamps the logical position scroll_x, scrolls the view, tells image_downloader which panel
 * is current and which are near, and fires onPanelSelected on a change. Touch drags call move
 * directly. On release, fling_runnable or moveto_runnable is posted to env.handler every 16 ms
 * until it settles on a panel boundary. Both animations share automove_enabled, and automove_stop
 * cancels both.
 */
package jp.galdenia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.lang.ref.SoftReference;
import java.util.HashSet;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.SolvolorActivityBase;

public class PanelHolder extends AdapterView<Adapter>{
	static final String TAG = "PanelHolder";

	////////////////////////////////////////////////////////////////////////////////
	final public HelperEnvUISolvolor env;
    final public DisplayMetrics metrics;
    
	public PanelBase.PanelListener panel_listener;
	public PanelBase.ImageDownloader image_downloader;
    
	/**
	 * A single params instance is shared by every child; init sets its width to panel_width, so
	 * all panels get the same width and the full height.
	 */
	ViewGroup.LayoutParams layout_param = generateDefaultLayoutParams();
    Adapter adapter;
    DataSetObserver mDataSetObserver;
    /**
     * Set by onInvalidated; while true, onLayout and move do nothing until reload_view_child
     * clears it.
     */
    boolean mDataInvalidated = false;
    
	int decorator_height;
	int dot_bg_size;
	int dot_selection_size;
	
    Drawable dot_bg;
    Drawable dot_selection;
    
	//プログラム的な移動を行う場合はこの変数を操作すること
	float scroll_x = 0;

	//撫でる情報
	float slow_delta;
	/**
	 * Scroll position and raw screen X at ACTION_DOWN; a drag scrolls relative to these.
	 */
	float start_scroll_x;
	float start_touch_x;
	/**
	 * Start of the stretch used to measure release velocity; ACTION_MOVE resets it whenever the
	 * finger moves less than slow_delta between events, so a pause before lifting yields a slow or
	 * no fling.
	 */
	long fling_base_time;
	float fling_base_x;

	//パネル幅
	public int panel_width;

	//スクロール制限
	int x_min;
	int x_max;
	/**
	 * Distance in px from a panel boundary within which a fling may stop and snap.
	 */
	int stop_area;//lpx
	int child_measure_spec_w;
	int child_measure_spec_h;

	// フリング情報
	float fling_verocity;
	float fling_verocity_limit;
	long fling_time_prev;
	float snap_verocity;
	float stop_verocity;

	// 現在選択されているPanelBaseへのリンク
	SoftReference<PanelBase> last_cur_panel = null;
	/**
	 * Converts the dp sizes to px with rounding (+0.5) and loads both dot drawables; dots are
	 * drawn only once both have loaded here.
	 */
	public void decorator_init(int dot_id,int selection_id , int dot_size_dp , int selection_size_dp ,int decorator_height_dp ){
		this.decorator_height = (int)(metrics.density * decorator_height_dp + 0.5);
		dot_bg_size = (int)( metrics.density * dot_size_dp + 0.5);
		dot_selection_size = (int)( metrics.density * selection_size_dp + 0.5);
		this.dot_bg = env.getDrawable(dot_id);
		this.dot_selection = env.getDrawable(selection_id);
	}
	void decorator_draw(Canvas canvas){
		if( dot_bg==null || dot_selection == null || item_count <= 0 ) return;
		int screen_width = this.getWidth();
		int screen_height= this.getHeight();
		
		int dotdeco_interval_min = dot_bg_size;
		int dotdeco_interval_max = dot_bg_size * 2;
		// Dot spacing is the width shared out per item, kept between one and two dot sizes: width
		// 1080, 5 items and 20 px dots give 216, clamped to 40.
		int dotdeco_interval = (item_count<=0) ? 0 : screen_width / item_count;
		if(dotdeco_interval < dotdeco_interval_min) dotdeco_interval = dotdeco_interval_min;
		else if(dotdeco_interval > dotdeco_interval_max) dotdeco_interval = dotdeco_interval_max;

		// 背景のドットちゃんを描画する
		int dotdeco_width = dotdeco_interval * (item_count-1);
		// Centers the row: with spacing 40 it spans 160 + 20 px, so it starts at (1080-180)/2 =
		// 450; adding getScrollX keeps the dots fixed on screen while the canvas scrolls.
		int dotdeco_x = (screen_width-dotdeco_width-dot_bg_size)/2 + this.getScrollX();
		int dotdeco_y = screen_height-decorator_height + ( decorator_height - dot_bg_size)/2;
		for(int pos=0;pos<item_count; ++pos,dotdeco_x+=dotdeco_interval){
			dot_bg.setBounds(dotdeco_x,dotdeco_y,dotdeco_x+dot_bg_size,dotdeco_y+dot_bg_size);
			dot_bg.draw(canvas);
		}
		
		// 選択されたドットちゃんを描画する
		int cur_pos = this.getScrollX() * dotdeco_interval / panel_width;
		dotdeco_y = screen_height-decorator_height + ( decorator_height - dot_selection_size)/2;
		dotdeco_x = (screen_width-dotdeco_width-dot_selection_size)/2 + this.getScrollX() + cur_pos;
		dot_selection.setBounds(dotdeco_x,dotdeco_y,dotdeco_x+dot_selection_size,dotdeco_y+dot_selection_size);
		dot_selection.draw(canvas);

	}
	
	/**
	 * Drawn after the children so the dots sit on top of the panels.
	 */
	@Override protected void dispatchDraw(Canvas canvas) {// dispatchDraw
		super.dispatchDraw(canvas);
		decorator_draw(canvas);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	boolean mInLayout;	
	/**
	 * Selection follows the scroll position and onPanelSelected, so these AdapterView hooks are
	 * empty.
	 */
	public View getSelectedView(){ return null; }
	public void setSelection(int Position){}

	//////////////////////////////////////////////////////////////////////////////////////
	public PanelHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // The context must be a SolvolorActivityBase, or the cast throws.
        this.env = ((SolvolorActivityBase)context).env;
        this.metrics = env.context.getResources().getDisplayMetrics();
		init();
	}

	public PanelHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.env = ((SolvolorActivityBase)context).env;
        this.metrics = env.context.getResources().getDisplayMetrics();
		init();
	}

	public PanelHolder(Context context) {
		super(context);
        this.env = ((SolvolorActivityBase)context).env;
        this.metrics = env.context.getResources().getDisplayMetrics();
		init();
	}

	void init(){
		// パネル幅はとりあえず画面の幅から16dpを引いた値にしておく
		panel_width = metrics.widthPixels - env.dp2px(16);
		layout_param.width = panel_width;
		// Speeds below are px per second and distances px, scaled from dp values by screen
		// density.
		snap_verocity = 1333.3334f * env.density;
		stop_verocity = 2133.3333f * env.density;
		stop_area = (int)(8 * env.density);
		fling_verocity_limit = 10000 *env.density;
		slow_delta = 8f * env.density;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Adapter 関係
	public Adapter getAdapter(){
		return adapter;
	}

	public void setAdapter(Adapter new_adapter)
	{
		// Any running animation is stopped first so no tick keeps moving against the replaced
		// adapter.
		automove_stop();

		// 今までオブザーバがいたら削除する
		if(adapter!=null && mDataSetObserver!=null )
		{
			adapter.unregisterDataSetObserver(mDataSetObserver);
		}

		// アダプタを覚えて、オブザーバを作成する
		adapter = new_adapter;
		if(adapter !=null)
		{
			mDataSetObserver = new AdapterDataSetObserver();
			adapter.registerDataSetObserver(mDataSetObserver);
		}

		// 子要素らを更新する
		reload_view_child();
	}
	
	/**
	 * View の子を再構成する
	 */
	void reload_view_child() {
		// Rebuilds every child from the adapter: clears the invalidated flag, recomputes
		// item_count and the scroll range, and adds one view per position, skipping nulls.
		mDataInvalidated= false;
		
		// 子要素を全部捨てて
		removeAllViewsInLayout();

		// アイテム数を更新しておく
		item_count = (adapter==null ? 0 : adapter.getCount() );
		
		Log.d(TAG,"reload_view_child: item_count="+item_count);
		
		// スクロールさせうる範囲を計算
		x_min =  -panel_width/2 +1;
		// The range keeps the rounded index in bounds: panel_width 1000 and 3 items give
		// -499..2499, and (2499+500)/1000 = 2 is the last panel.
		x_max = panel_width*item_count - panel_width/2 - 1;

		// パネルを読み込み
		for(int pos=0; pos < item_count; ++pos){
			View child = adapter.getView(pos, null, this);
			if( child == null ) continue;
			Log.d(TAG,"setup_child:pos="+pos);
			// パネルのレイアウトパラメータとサイズを設定する
			child.setLayoutParams(layout_param);
			addViewInLayout(child,-1,layout_param);
			// Measured with the specs from the last onMeasure; before the first measure both are
			// 0.
			child.measure(child_measure_spec_w,child_measure_spec_h);
		}
		requestLayout();
	}
	/**
	 * Item count at the last reload; an invalidation alone does not update it.
	 */
	int item_count;
	/**
	 * Accepts any non-null params.
	 */
	@Override protected boolean checkLayoutParams ( ViewGroup.LayoutParams p ){
		return p instanceof ViewGroup.LayoutParams;
	}
	
	@Override protected ViewGroup.LayoutParams generateDefaultLayoutParams (){
		return new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
	}
	@Override protected ViewGroup.LayoutParams generateLayoutParams (ViewGroup.LayoutParams p){
		return new ViewGroup.LayoutParams(p);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// 子要素のレイアウト
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// 計測
		setMeasuredDimension(
				resolveSize(65535,widthMeasureSpec),
				resolveSize(65535,heightMeasureSpec)
				);
		
		// 子要素に渡す計測情報を構成
		child_measure_spec_w = panel_width | MeasureSpec.AT_MOST;
		// OR-ing the size with AT_MOST builds a measure spec, since the mode sits in the top bits;
		// children get at most one panel width and the full height, while this view takes whatever
		// the parent allows up to 65535.
		child_measure_spec_h = getMeasuredHeight()| MeasureSpec.AT_MOST;
		
		// 子要素を計測
		measureChildren(child_measure_spec_w,child_measure_spec_h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed,l,t,r,b);

		// 再入時は何もしない
		if( mInLayout ) return;
		// mInLayout stops re-entry; the do/while(false) lets each check break out while still
		// reaching the reset below.
		mInLayout = true;

		do{
			if( mDataInvalidated ) break;
			if( 	adapter== null || item_count == 0 )break;

			int padding_l = getPaddingLeft();
			int padding_r = getPaddingRight();
			int padding_t = getPaddingTop();
			int padding_b = getPaddingBottom();

			// スクロール位置の計算
			int draw_l = padding_l ;
			int draw_t = padding_t ;		
			int draw_r = getWidth()-padding_r;
			int draw_b = getHeight()-padding_b;
			int vc = (draw_l+draw_r)/2; // 画面の中央
			// The zero terms drop out, leaving idx = panel_width/2 - vc, the offset that centers
			// panel 0 at scroll 0.
			int idx = 0 - panel_width * 0 - vc + panel_width/2; // 先頭パネルを中央に置くためのずれ

			// 子要素を設置する
			for(int pos = 0 ; pos< item_count; ++pos ){
				// 次に表示すべきViewを取り出す
				View child = adapter.getView(pos, null, this);
				if( child == null ) continue;

				// 表示する位置を計算する
				l = panel_width * pos -idx;
				// Example: width 1080 with no padding and panel_width 1000 give idx -40, so panel
				// 0 spans 40..1040 and panel 1 spans 1040..2040; scrolling to panel_width*pos
				// centers panel pos. This positions the views adapter.getView returns now, so it
				// relies on them being the children added in reload_view_child.
				r = l+panel_width;
				child.layout(l,draw_t,r,draw_b);
			}

		}while(false);

		mInLayout = false;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// スクロールの中核
	public void move(float move_x){
		// scroll_x changes before the checks, so with no adapter or stale data the offset still
		// accumulates unclamped.
		scroll_x += move_x;
		
    	do{
    		if( mDataInvalidated ) break;
			if( 	adapter== null || item_count == 0 )break;

			// 左右の端を越えないようにチェック
			scroll_x = ( scroll_x < x_min) ? x_min : (scroll_x > x_max) ? x_max : scroll_x;
			
			// スクロールする
			scrollTo( (int)(scroll_x + 0.5) ,0 );
			// Nearest panel by rounding: scroll 1600 with width 1000 gives (1600+500)/1000 = 2.
			int idx = (int)((scroll_x+panel_width/2) / panel_width);

			// 現在のパネルと近くのパネルを調べる
			int cur_panel_id = -1;
			HashSet<Integer> near_panel = new HashSet<Integer>();
			PanelBase cur_panel=null;
			for(int pos = 0 ; pos< item_count; ++pos ){
				// 次に表示すべきViewを取り出す
				View child = adapter.getView(pos, null, this);
				if( child == null ) continue;

				// Each panel view must carry its PanelBase as tag; views without one are neither
				// current nor near.
				PanelBase child_panel = (PanelBase)child.getTag();
				if( child_panel == null ) continue;
				
				int dx = pos - idx;
				if( 	dx ==0) {
					cur_panel_id = child_panel.panel_id;
					cur_panel = child_panel;
				}else if ( -2 <= dx && dx <= 2){
					near_panel.add( child_panel.panel_id );
				}
			}
			// image_downloader must be set before any scroll with items, as it is called here
			// unconditionally.
			image_downloader.setPanelState( cur_panel_id , near_panel );

			// パネルが変化したら通知する
			if( cur_panel != null ){
				// 現在選択されているパネルが変化したことを通知する
				if(last_cur_panel == null || last_cur_panel.get() != cur_panel){
					// A SoftReference is compared; if it has been cleared, the same panel is
					// reported as selected again.
					last_cur_panel = new SoftReference<PanelBase>(cur_panel);
					cur_panel.onPanelSelected();
				}
			}

		}while(false);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	float pre_move_x = -1.0f;
	
	// タッチイベントそのものの処理
	@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouchEvent(MotionEvent ev){
		int action = ev.getAction();
		if( action == MotionEvent.ACTION_DOWN ){
			automove_stop();

			start_scroll_x = scroll_x;
			start_touch_x = ev.getRawX();
			fling_base_time = System.currentTimeMillis();
			fling_base_x = ev.getRawX();
			// -1 marks that no ACTION_MOVE has been seen since this touch began.
			pre_move_x = -1;
		}
		else if(action == MotionEvent.ACTION_CANCEL){
			// Snaps back only when no fling or move animation is already running.
			if( automove_enabled != true ){
				moveto_near();
			}
		}
		else if( action == MotionEvent.ACTION_UP){
			automove_stop();
			
			long tick = System.currentTimeMillis();
			long dt = tick - fling_base_time;

			float dx = ev.getRawX() - fling_base_x;
			// Velocity in px/s, sign flipped to match scrolling: the finger moving 200 px left in
			// 100 ms gives 2000. With dt 0, a zero dx yields NaN and snaps; a nonzero dx yields
			// infinity, which the clamp turns into the limit.
			float v = - ( 1000.0f * dx/dt );
			boolean fling_ok = true;
			if(Float.isNaN(v)){
				fling_ok = false;
			}else{
				Log.d(TAG,"v="+v);
				if( v > fling_verocity_limit ) v = fling_verocity_limit;
				if( v < -fling_verocity_limit ) v = -fling_verocity_limit;
				// Near-zero speeds snap to the nearest panel instead of flinging.
				if( -1.0f <= v && v <= 1.0f ){
					fling_ok = false;
				}
			}
			if(fling_ok){
				// The 1.5 factor matches the drag, which scrolls 1.5 px per finger px.
				this.fling_start(v*1.5f);
				return true;
			}else{
				moveto_near();
			}
		}
		else if( action == MotionEvent.ACTION_MOVE){
			float touch_x = ev.getRawX();
			if( pre_move_x != -1 ){
				float delta = touch_x - pre_move_x;
				if(delta<0) delta = -delta;
				if( delta < slow_delta ){
					fling_base_time = System.currentTimeMillis();
					fling_base_x = touch_x;
				}
			}
			pre_move_x = touch_x;

			// タッチ位置に合わせてスクロールさせる
			float scroll_target_x = start_scroll_x - 1.5f * (touch_x - start_touch_x) ;
			// Content follows the finger at 1.5x in the opposite scroll direction; the target is
			// clamped and move gets its difference from the current position.
			if( Float.isNaN(scroll_target_x)){
				Log.d(TAG,"scroll_target_x is Nan");
			}else{
				scroll_target_x = (scroll_target_x < x_min) ? x_min : (scroll_target_x > x_max ) ? x_max : scroll_target_x;
				float ds = scroll_target_x - scroll_x;
				move( ds );
			}

		}
		// Every event is consumed, so this view receives the rest of each gesture.
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// 放流移動
	boolean automove_enabled;
	public void automove_stop(){
		// Both runnables are removed and the flag cleared; each runnable also checks
		// automove_enabled before doing anything.
		env.handler.removeCallbacks(fling_runnable);
		env.handler.removeCallbacks(moveto_runnable);
		automove_enabled = false;
	}

	Runnable fling_runnable = new Runnable()	{
		@Override public void run(){
			// Removing itself first keeps at most one pending tick even if posted from several
			// places.
			env.handler.removeCallbacks(fling_runnable);
			if( automove_enabled ){
				long tick = System.currentTimeMillis();
				// Elapsed time since the last tick drives both the step and the decay: at 16 ms
				// the speed drops by 3.2% per tick.
				float delta_sec = (tick - fling_time_prev)/ 1000f;
				fling_time_prev = tick;

				{
					float scroll_target_x = scroll_x + fling_verocity * delta_sec;
					fling_verocity -= fling_verocity * delta_sec * 2;

					// Reaching either end of the range ends the fling and eases to the nearest
					// panel.
					if( scroll_target_x >= x_max
							|| scroll_target_x <= x_min ){
						moveto_near();
						return;
					}
					// Distance past the last panel boundary; adding panel_width keeps it
					// non-negative because the target stays above x_min, which exceeds
					// -panel_width. Example: width 1000, target 2005 gives 5.
					int sa = (panel_width + (int)scroll_target_x) % panel_width;
					if( sa <= stop_area){
						boolean b;
						// It may stop only below stop_verocity, then jumps back to the boundary,
						// e.g. from 2005 to 2000.
						if( fling_verocity < 0 ) b = -fling_verocity < stop_verocity; else b = fling_verocity < stop_verocity;
						if( b ){
							move( scroll_target_x - sa - scroll_x );
							automove_enabled = false;
							return;
						}else
							Log.d(TAG,"too fast to stop");
					}
					else if(sa >= panel_width-stop_area ){
						boolean b;
						if( fling_verocity < 0 ) b = -fling_verocity < stop_verocity; else b = fling_verocity < stop_verocity;
						if( b ){
							// Near the next boundary it jumps forward: target 2995 with sa 995
							// moves to 3000.
							move( panel_width-sa + scroll_target_x - scroll_x );
							automove_enabled = false;
							return;
						}else{
							Log.d(TAG,"too fast to stop");
						}
					}
					// Otherwise it steers toward the closer boundary, passing snap_accel a signed
					// distance: negative to go back, positive to go forward.
					if( sa <= panel_width/2){ // 左のパネルが近いので戻ってくる
						fling_verocity = snap_accel(delta_sec,fling_verocity, -sa); // sa <= panel_width/2
					}else{ // sa > panel_width/2 右のパネルが近いので進む
						fling_verocity = snap_accel(delta_sec,fling_verocity, panel_width - sa );
					}
					move( scroll_target_x - scroll_x );

					// About 60 ticks a second.
					env.handler.postDelayed(fling_runnable, 16);
				}
			}
		}
	};
	void fling_start(float verocity){
		fling_verocity = verocity;
		// Set now so the first tick sees a small interval.
		fling_time_prev = System.currentTimeMillis();
		start_scroll_x = scroll_x;
		automove_enabled = true;
		env.handler.post(fling_runnable);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	final float snap_accel(float delta_sec , float v,float sa){
		// Steers the speed toward a boundary sa px away, sign giving direction: inside stop_area
		// it is damped by 10% per call; otherwise it gains snap_verocity per second that way, but
		// only while not already at stop_verocity that way nor faster than snap_verocity the other
		// way. The third-of-panel branches push the same as the nearer ones.
		if( -stop_area <= sa && sa <= stop_area ){
			// スナップ範囲内なら速度減衰
			v *= 0.9f;
		}
		else if( sa >= panel_width/3){ // sa >= panel_width/3 右のパネルに行く
			if( -snap_verocity <= v && v < stop_verocity ){
				v += snap_verocity * delta_sec ;
			}
		}else if( sa <= -panel_width/3){ // sa <= -panel_width/3 左のパネルに行く
			if( snap_verocity >= v && v > -stop_verocity){
				v -= snap_verocity * delta_sec ;
			}
		}else if ( sa > 0 ){ // 半端な位置なので右のパネルに行く
			if( -snap_verocity <= v && v < stop_verocity ){
				v += snap_verocity * delta_sec;
			}
		}else{
			if( snap_verocity >= v && v > -stop_verocity){
				v -= snap_verocity * delta_sec;
			}
		}
		return v;
	}


	/**
	 * 最も近いアイテムへ移動する
	 */
	public void moveto_near(){
		// Rounds to the nearest index as move does; moveto_pos clamps it.
		moveto_pos((int)(( scroll_x + panel_width/2 ) / panel_width));
	}

	/**
	 * 指定したアイテムの位置に移動する
	 */
	public void moveto_pos(int pos){
		// Stops the current animation and clamps pos to 0..item_count-1 before easing to
		// panel_width*pos.
		automove_stop();
		if(pos< 0)
			pos = 0;
		else if(pos >= item_count)
			pos = item_count-1;
		moveto_start(panel_width * pos);
	}

	float moveto_x = 0;
	Runnable moveto_runnable = new Runnable(){
		public void run(){
			env.handler.removeCallbacks(moveto_runnable);
			if( automove_enabled ){
				// Clamped on each tick, so a reload that shrinks the range still leaves a
				// reachable target.
				if( moveto_x < x_min ) moveto_x = x_min;
				if( moveto_x > x_max ) moveto_x = x_max;
				float dx = (moveto_x - scroll_x);
				// Each tick covers a fifth of the remaining gap, so 500 px goes 100, 80, 64...;
				// within 2 px it finishes exactly and stops.
				if( -2 <= dx && dx <= 2){
					move(dx);
					automove_enabled =false;
				}else{
					move(dx/5);
					env.handler.postDelayed(moveto_runnable, 16);
				}
			}
		}
	};
	void moveto_start(float target_x){
		moveto_x = target_x;
		automove_enabled =true;
		env.handler.post(moveto_runnable);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	class AdapterDataSetObserver extends DataSetObserver{
		@Override public void onInvalidated(){
			// Leaves the children as they are but halts layout and move until onChanged reloads.
			mDataInvalidated= true;
		}
		@Override public void onChanged(){
			// Any data change rebuilds all children and resets the scroll range.
			reload_view_child();
		}
	}
}
