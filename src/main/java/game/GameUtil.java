package game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ColorTable;
import unnamed.Effects;
import unnamed.TextRenderer;

/**
 * GameUtil：游戏工具类，包含图像加载、数学计算、图形绘制、碰撞检测等工具方法。
 * 封装了在游戏开发中经常需要的各种功能，包括：随机数生成、角度计算、三角函数、
 * 向量运算、矩形操作、文字渲染（居中、换行、带边框字符串）、数字绘制、
 * 多边形填充、字节数组读写、对话框绘制、路径检测等。
 * 所有方法均为静态，可直接通过类名调用。
 */
public final class GameUtil {

    static Random random;

    private static int textScrollOffset;

    private static String textScrollText;

    static {
        random = new Random();

        textScrollOffset = 0;

        textScrollText = "";
    }

    public static final Image loadImage(String resourcePath) {
        Image img = null;
        try {
            img = Image.createImage(new StringBuffer().append("/bin/").append(resourcePath).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 产生一个 [min, max] 区间内的随机整数。
     * 使用 Java 标准库的 Random 实例，取绝对值后映射到目标区间。
     *
     * @param min 随机数的下界（含）
     * @param max 随机数的上界（含）
     * @return [min, max] 区间内的一个随机整数
     */
    public static int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * 计算从原点 (0,0) 到点 (x,y) 的方位角（0~255，256 表示一周）。
     * 通过分象限 + 在 ColorTable.tanTable 中折半查找，避免 atan2 运算。
     * 当 x=0 且 y=0 时返回 0。
     *
     * @param x 目标点的 x 坐标（相对于原点）
     * @param y 目标点的 y 坐标（相对于原点）
     * @return 方位角，范围 0~255；(正,0) 为 0，(0,正) 为 64，(负,0) 为 128，(0,负) 为 192
     */
    public static int angleOf(int x, int y) {
        if (x == 0 && y == 0) {
            return 0;
        }
        int angle = 0;
        int absX = x >= 0 ? x : -x;
        int absY = y >= 0 ? y : -y;
        if (absX >= absY) {
            int ratio = (absY << 12) / absX;
            angle = findSinIndex(ratio);
        } else {
            int ratio = (absX << 12) / absY;
            angle = 64 - findSinIndex(ratio);
        }
        if (x >= 0) {
            if (y >= 0) {
                return angle;
            }
            return (256 - angle) & 255;
        }
        if (y >= 0) {
            return 128 - angle;
        }
        return 128 + angle;
    }

    /**
     * 在正切表 ColorTable.tanTable 中折半查找，返回给定比率(0~1，定点 12 位)对应的索引。
     * 用于 angleOf 中将边长比最近邻地映射到 0~32 的角度项。
     *
     * @param value 边长比，定点数值（0~4096，表示 0~1）
     * @return 最接近该值的表索引
     */
    private static int findSinIndex(int value) {
        int lo = 0;
        int hi = 32;
        int mid = 16;
        int step = mid;
        while (step > 0) {
            step >>= 1;
            if (ColorTable.tanTable[mid] > value) {
                hi = mid;
                mid -= step;
            } else {
                lo = mid;
                mid += step;
            }
        }
        if (ColorTable.tanTable[hi] - value < value - ColorTable.tanTable[lo]) {
            return hi;
        }
        return lo;
    }

    public static int scaledSin(int len, int angle) {
        int clamped = angle;
        if (clamped >= 128) {
            clamped = 256 - clamped;
        }
        if (clamped > 64) {
            clamped = 128 - clamped;
        }
        int result = len * ColorTable.cosTable[clamped] >> 12;
        if (angle > 64 && angle < 192) {
            return -result;
        }
        return result;
    }

    /**
     * 根据 ColorTable.sinTable 和给定角度，计算 len 的定点缩放值。
     * 角度先折叠到 0~64 再查表，角度大于 128 时结果取负。
     *
     * @param len   缩放因子
     * @param angle 方位角（0~255）
     * @return 缩放后的值（定点运算）
     */
    public static int scaledCos(int len, int angle) {
        int clamped = angle;
        if (clamped >= 128) {
            clamped = 256 - clamped;
        }
        if (clamped > 64) {
            clamped = 128 - clamped;
        }
        int result = len * ColorTable.sinTable[clamped] >> 12;
        if (angle <= 128) {
            return result;
        }
        return -result;
    }

    /**
     * Alpha-max + beta-min 近似算法计算向量 (x,y) 的模长，避免开平方。
     * 公式: |v| ≈ max + 0.375 * min（min=|x| 或 |y| 中较小者）。
     * 适合游戏中快速碰撞检测和距离判断。
     *
     * @param x 向量的 x 分量
     * @param y 向量的 y 分量
     * @return 向量模长的近似值
     */
    public static int approxHypot(int x, int y) {
        x = x >= 0 ? x : -x;
        y = y >= 0 ? y : -y;
        int t = x > y ? y : x;
        return x + y - (t >> 1) - (t >> 2) + (t >> 3);
    }

    /**
     * 判断两个矩形是否相交。
     * 矩形表示为 short[]，约定布局为 [left, top, right, bottom]，即 [x1, y1, x2, y2]。
     * 任一矩形左右边重合时视为不相交。
     * 采用轴对齐包围盒（AABB）重叠检测。
     *
     * @param r1 第一个矩形 [left, top, right, bottom]
     * @param r2 第二个矩形 [left, top, right, bottom]
     * @return true 表示有相交区域，false 表示无交集
     */
    public static boolean rectsIntersect(short[] r1, short[] r2) {
        if (r1[0] != r1[2] && r2[0] != r2[2] && r1[0] <= r2[2] && r1[2] >= r2[0] && r1[1] <= r2[3] && r1[3] >= r2[1]) {
            return true;
        }
        return false;
    }

    public static final void offsetRect(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }

    public static void clearScreen(Graphics g, int frame, int trans, int opacity) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * 判断点 (x, y) 是否位于矩形内部（含边界）。
     * 矩形布局为 [left, top, right, bottom]。
     *
     * @param rect 矩形 [left, top, right, bottom]
     * @param x    点的 x 坐标
     * @param y    点的 y 坐标
     * @return true 表示点在矩形内（含边）
     */
    public static boolean pointInRect(short[] rect, int x, int y) {
        if (rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y) {
            return true;
        }
        return false;
    }

    /**
     * 使用多边形填充（Nokia DirectUtils fillPolygon）绘制一个矩形。
     * 矩形通过构造四边形 (x,y) -> (x+w,y) -> (x+w,y+h) -> (x,y+h) 实现。
     *
     * @param g     Graphics 上下文
     * @param x     矩形左上角 x 坐标
     * @param y     矩形左上角 y 坐标
     * @param w     矩形宽度
     * @param h     矩形高度
     * @param color 填充颜色（ARGB）
     */
    public static final void fillPolygonRect(Graphics g, int x, int y, int w, int h, int color) {
        int[] px = {x, x + w, x + w, x};
        int[] py = {y, y, y + h, y + h};
        DirectUtils.getDirectGraphics(g).fillPolygon(px, 0, py, 0, 4, color);
    }

    public static final int readBytesAsInt(byte[] buf, int offset, int count) {
        int val = 0;
        for (int i = count - 1; i >= 0; i--) {
            int shift = count - i - 1 << 3;
            val |= buf[offset + i] << shift & 255 << shift;
        }
        switch (count) {
            case 1:
                val = buf[offset];
                break;
            case 2:
                val = (short) val;
                break;
            default:
                break;
        }
        return val;
    }

    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height, int textColor, int outlineColor) {
        if (text == null || text == "") {
            return;
        }
        if (!textScrollText.equals(text)) {
            textScrollOffset = 0;
            textScrollText = text;
        }
        g.setClip(x, y, width - 3, height);
        drawOutlinedString(g, text, x - textScrollOffset, y, 20, textColor, outlineColor);
        if ((textScrollOffset += 6) > ColorTable.font.stringWidth(text)) {
            textScrollOffset = -width;
        }
        g.setClip(0, 0, 320, 240);
    }

    public static void unionRect(short[] r1, short[] r2) {
        r1[0] = r1[0] < r2[0] ? r1[0] : r2[0];
        r1[1] = r1[1] < r2[1] ? r1[1] : r2[1];
        r1[2] = r1[2] > r2[2] ? r1[2] : r2[2];
        r1[3] = r1[3] > r2[3] ? r1[3] : r2[3];
    }

    /**
     * 绘制数字图像。图片假设包含数字 0~9 标记，每个数字占据 1/10
     * 的图片宽度。通过调整裁剪区和图像偏移来实现按 x 位置对齐的数字绘制。
     *
     * @param g      Graphics 上下文
     * @param image  包含数字 0~9 的图片
     * @param s      要绘制的数字字符串
     * @param values 至少长度为 3 的数组 [?, startX, startY]：
     *               values[1] 为起始 x，values[2] 为起始 y
     */
    public static final void drawDigits(Graphics g, Image image, String s, int[] values) {
        int digitSize = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        int startX = values[1];
        int startY = values[2];
        for (int i = 0; i < s.length(); i++) {
            int value = s.charAt(i) - 48;
            g.setClip(startX + i * digitSize, startY, digitSize, digitHeight);
            g.drawImage(image, startX + i * digitSize - value * digitSize, startY, 20);
        }
        g.setClip(0, 0, 320, 240);
    }

    /**
     * 将 short 数组写入 DataOutputStream：先写入数组长度（short），
     * 再逐个写入数组元素。配合 readShortArray() 使用，实现变长数组的序列化。
     *
     * @param array 要写入的 short 数组
     * @param out   输出流
     * @throws IOException 写入出错时抛出
     */
    public static final void writeShortArray(short[] array, DataOutputStream out) throws IOException {
        int len = array.length;
        out.writeShort(len);
        for (int i = 0; i < len; i++) {
            out.writeShort(array[i]);
        }
    }

    /**
     * 将 int 数组写入 DataOutputStream：先写入数组长度（short），
     * 再逐个写入数组元素。配合 readIntArray() 使用。
     *
     * @param array 要写入的 int 数组
     * @param out   输出流
     * @throws IOException 写入出错时抛出
     */
    public static final void writeIntArray(int[] array, DataOutputStream out) throws IOException {
        int len = array.length;
        out.writeShort(len);
        for (int i = 0; i < len; i++) {
            out.writeInt(array[i]);
        }
    }

    /**
     * 从 DataInputStream 读取 short 数组。
     * 先读取长度（short），再逐个读取元素重建数组。
     * 与 writeShortArray() 配对使用。
     *
     * @param in 输入流
     * @return 读取到的 short 数组
     * @throws IOException 读取出错时抛出
     */
    public static final short[] readShortArray(DataInputStream in) throws IOException {
        short len = in.readShort();
        short[] array = new short[len];
        for (int i = 0; i < len; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    /**
     * 从 DataInputStream 读取 int 数组。
     * 先读取长度（short），再逐个读取元素重建数组。
     * 与 writeIntArray() 配对使用。
     *
     * @param in 输入流
     * @return 读取到的 int 数组
     * @throws IOException 读取出错时抛出
     */
    public static final int[] readIntArray(DataInputStream in) throws IOException {
        short len = in.readShort();
        int[] array = new int[len];
        for (int i = 0; i < len; i++) {
            array[i] = in.readInt();
        }
        return array;
    }

    public static short makeShort(byte high, byte low) {
        return (short) (high << 8 | low & 255);
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        if (x == -1) {
            x = (320 - ColorTable.font.stringWidth(text)) / 2;
        }
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static boolean isPathClear(int fromX, int fromY, int toX, int toY) {
        int width = toX - fromX;
        int height = toY - fromY;
        int steps = Math.max(Math.abs(width / 16), Math.abs(height / 16)) << 1;
        if (steps <= 0) {
            steps = 1;
        }
        int stepX = (width << 8) / steps;
        int stepY = (height << 8) / steps;
        int currX = fromX << 8;
        int currY = fromY << 8;
        // 沿直线约每半格采样一次，遇到值为 10 的图块即视为受阻
        for (int i = 0; i < steps; i++) {
            currX += stepX;
            currY += stepY;
            if (GameState.map.tileset.tileAt((currX >> 8) / 16, (currY >> 8) / 16) == 10) {
                return false;
            }
        }
        return true;
    }

    public static final void drawDialog(Graphics g, String title, String left, String right, int row1, int row2) {
        g.setClip(0, 0, 320, 240);
        fillPolygonRect(g, 10, 80, 300, 80, Effects.frameColor);
        Effects.drawFrame(g, 10, 80, 300, 80, Effects.frameColor);
        if (GameState.borderImages[0] != null) {
            int hw = GameState.borderImages[0].getWidth() >> 1;
            int hh = GameState.borderImages[0].getHeight() >> 1;
            g.drawImage(GameState.borderImages[0], 10 - hw + 2, 80 - hh + 2, 20);
            g.drawImage(GameState.borderImages[1], 10 - hw + 2, 0xa0 - hh - 2, 20);
            g.drawImage(GameState.borderImages[2], 0x136 - hw - 2, 80 - hh + 2, 20);
            g.drawImage(GameState.borderImages[3], 0x136 - hw - 2, 0xa0 - hh - 2, 20);
        }
        TextRenderer.drawScrolling(g, title, 0, 10, 90, 300, 90, 17, 0xffcf00, 0x8d560f);
        if (left != null) {
            drawOutlinedString(g, left, 15, 160, 36, 0xffcf00, 0x8d560f);
        }
        if (right != null) {
            drawOutlinedString(g, right, 0x131, 160, 40, 0xffcf00, 0x8d560f);
        }
    }

    /**
     * 绘制一个通用的游戏消息框（GUI 框）。
     * 框参数由 rect 定义 [x, y, width, height]。
     * 依次绘制填充背景、边框，可选绘制边框装饰图片和主文本。
     *
     * @param g     Graphics 上下文
     * @param rect  框矩形 [x, y, width, height]
     * @param main  主显示文本，可为 null
     * @param hint  未使用
     * @param arg0  未使用
     * @param arg1  未使用
     */
    public static void drawBox(Graphics g, int[] rect, String main, String hint, int arg0, int arg1) {
        g.setClip(0, 0, 320, 240);
        int x = rect[0];
        int y = rect[1];
        int w = rect[2];
        int h = rect[3];
        fillPolygonRect(g, x, y, w, h, Effects.frameColor);
        Effects.drawFrame(g, x, y, w, h, Effects.frameColor);
        if (GameState.borderImages[0] != null) {
            int hw = GameState.borderImages[0].getWidth() >> 1;
            int hh = GameState.borderImages[0].getHeight() >> 1;
            g.drawImage(GameState.borderImages[0], x - hw + 2, y - hh + 2, 20);
            g.drawImage(GameState.borderImages[1], x - hw + 2, y + h - hh - 2, 20);
            g.drawImage(GameState.borderImages[2], x + w - hw - 2, y - hh + 2, 20);
            g.drawImage(GameState.borderImages[3], x + w - hw - 2, y + h - hh - 2, 20);
        }
        if (main != null) {
            drawOutlinedString(g, main, x + 2, y + h - 2, 36, 0xffcf00, 0x8d560f);
        }
    }

    public static String[] wrapText(String text, Font font, int maxWidth) {
        int len = text.length();
        Vector<String> lines = new Vector<String>(10, 5);
        StringBuffer line = new StringBuffer();
        int w = 0;
        int i;
        for (i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '|' || c == '&') {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            } else {
                w = font.stringWidth(line.toString());
                if (w + font.charWidth(c) > maxWidth) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }
                line.append(c);
            }
        }
        if (i == len && line.length() > 0) {
            lines.addElement(line.toString());
        }
        int count = lines.size();
        if (count > 0) {
            String[] result = new String[count];
            for (int k = 0; k < count; k++) {
                result[k] = lines.elementAt(k);
            }
            return result;
        }
        return null;
    }

    /**
     * 从 rectTop 开始逐行绘制文本数组。
     * 每行垂直排列，行高由 ColorTable.lineHeight 指定，以水平居中、不描边的样式绘制。
     *
     * @param lines    要绘制的字符串数组（每行一个元素）
     * @param rectLeft 未使用
     * @param rectTop  第一行的 y 坐标
     * @param rectRight 未使用
     * @param rectBottom 未使用
     * @param anchor   未使用
     */
    public static void drawLines(String[] lines, int rectLeft, int rectTop, int rectRight, int rectBottom, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedString(GameState.screenGraphics, lines[i], 160, rectTop + ColorTable.lineHeight * i, 33, 0xffcf00, -1);
        }
    }

    public static boolean containsPoint(int px, int py, short[] rect) {
        if (px >= rect[0] && px <= rect[2] && py >= rect[1] && py <= rect[3]) {
            return true;
        }
        return false;
    }
}
