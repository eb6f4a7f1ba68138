/*
 * Draws a semi-transparent speech-balloon shape behind the text label that the view inflates into
 * itself. The shape is built once in init as a fixed-size path measured in dp and filled with
 * paint on every onDraw. The bgColor setter keeps paint in step, and setWillNotDraw lets the
 * container's onDraw run at all.
 */
package jp.valnerio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import jp.valnerio.R

class BbTermsBalloonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The initializer writes the backing field without running the setter, so paint gets its
     * colour from the assignment in init.
     */
    var bgColor: Int = Color.parseColor("#000000")
        set(value) {
            paint.color = value
            // This must come after color, because setting color also replaces the alpha; 255 * 0.7
            // = 178.5, which truncates to 178.
            paint.alpha = (255 * 0.7).toInt()
            field = value
        }
    var highlighted = false
    val textView : TextView

    val paint = Paint()
    val path = Path()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.bb_terms_balloon_view, this)
        textView = view.findViewById<TextView>(R.id.button_black_txt)

        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            // Paint has no bgColor, so inside apply this is the view's property, and assigning it
            // runs the setter.
            bgColor = Color.parseColor("#000000")
        }
        
        path.apply {
            // The sizes are fixed in dp and don't follow the view size: a 300 by 80 body with 10
            // dp corners, then a stem from x 135 to 165 and an arrowhead whose tip is at (150,
            // 122).
            moveTo(dpToPx(0), dpToPx(10))

            // 左上の角の作成
            arcTo(arcBounds(10, 10), -180F, 90F, false)

            // 上辺の作成
            lineTo(dpToPx(290), dpToPx(0))

            // 右上の角の作成
            arcTo(arcBounds(290, 10), -90F, 90F, false)

            // 右辺の作成
            lineTo(dpToPx(300), dpToPx(70))

            // 右下の角の作成
            arcTo(arcBounds(290, 70), 0F, 90F, false)

            // 三角形の部分の作成
            // 右座標側の辺
            lineTo(dpToPx(165), dpToPx(80))

            // 三角形の右座標
            lineTo(dpToPx(165), dpToPx(92))

            // 三角形の上
            lineTo(dpToPx(185), dpToPx(92))

            // 三角形の下
            lineTo(dpToPx(150), dpToPx(122))

            // 三角形の左座標
            lineTo(dpToPx(115), dpToPx(92))

            // 三角形の上
            lineTo(dpToPx(135), dpToPx(92))

            // 三角形の左座標側の辺
            lineTo(dpToPx(135), dpToPx(80))

            // 下辺の作成
            lineTo(dpToPx(10), dpToPx(80))

            // 左下の角の作成
            arcTo(arcBounds(10, 70), 90F, 90F, false)

            close()
        }

        // ViewGroups skip onDraw by default, so without this the balloon is never painted.
        setWillNotDraw(false)
    }

    /**
     * Gives a 20 dp square centred on (x, y), so the radius is 10; arcBounds(290, 10) spans 280 to
     * 300 on x and 0 to 20 on y.
     */
    fun arcBounds(x: Int, y: Int)= RectF(
        dpToPx(x - 10),
        dpToPx(y - 10),
        dpToPx(x + 10),
        dpToPx(y + 10),
    )

    fun dpToPx(dp: Int) = dp * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A ViewGroup's onDraw runs before its children are drawn, so the shape stays behind the
        // inflated text.
        canvas.drawPath(path, paint)
    }

    /** Takes the balloon off the screen (once the terms are scrolled to the end). */
    fun hide() {
        visibility = GONE
    }
}
