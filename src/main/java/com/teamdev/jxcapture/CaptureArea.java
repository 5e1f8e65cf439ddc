package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Область захвата. К примеру, полный экран, часть рабочего стола, прямоугольник.
 *
 */
public abstract class CaptureArea {
    /**
     * Only a label. Subclasses pass strings such as "Rectangle" or "Desktop[id=0]", and it takes
     * part in equals, hashCode and toString.
     */
    private Object source;
    private Rectangle rectangle;
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Свойство: Местоположение области
     */
    public static final String PROPERTY_LOCATION = "CaptureArea.Location";
    /**
     * Свойство: Размер области
     */
    public static final String PROPERTY_SIZE = "CaptureArea.Size";

    /**
     * Конструктор.
     *
     * @param source источник
     * @param r прямоугольник
     * @throws NullPointerException источник или прямоугольник равняется null
     */
    protected CaptureArea(Object source, Rectangle r) {
        if (source == null || r == null) {
            throw new NullPointerException();
        }
        this.source = source;
        // The rectangle is stored as given, not copied. Later changes by the caller, moveTo or
        // updateSize all alter this area in place.
        rectangle = r;
    }

    /**
     * Конструктор.
     *
     * @param source источник
     * @param d размер
     */
    protected CaptureArea(Object source, Dimension d) {
        this.source = source;
        // The area is anchored at the origin with the given size.
        this.rectangle = new Rectangle(new Point(0, 0), d);
    }

    /**
     * Вернуть геометрическую область.
     *
     * @return геометрическая область
     */
    public Rectangle getRectangle() {
        // Returns the live rectangle. Mutating it changes this area, including equals and
        // hashCode, and fires no property event.
        return rectangle;
    }

    /**
     * Вернуть размер области.
     * @return размер
     */
    public Dimension getDimensions() {
        return rectangle.getSize();
    }

    /**
     * Вернуть местоположение области.
     *
     * @return местоположение
     */
    public Point getLocation() {
        return rectangle.getLocation();
    }

    /**
     * Equality is decided by label and rectangle only. A Rect and a FullScreen with the same
     * bounds differ because their labels differ.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureArea)) {
            return false;
        }

        final CaptureArea rect = (CaptureArea) o;

        if (source != null ? !source.equals(rect.source) : rect.source != null) {
            return false;
        }
        if (rectangle != null ? !rectangle.equals(rect.rectangle) : rect.rectangle != null) {
            return false;
        }

        return true;
    }

    /**
     * Consistent with equals. The rectangle is mutable, so the hash changes after moveTo or
     * updateSize; don't mutate an area held in a hash-based collection.
     */
    public int hashCode() {
        int result;
        result = (source != null ? source.hashCode() : 0);
        result = 31 * result + (rectangle != null ? rectangle.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Yields, for example, "Rectangle[java.awt.Rectangle[x=0,y=0,width=640,height=480]]".
        StringBuffer sb = new StringBuffer(source.toString());
        sb.append('[');
        sb.append(rectangle);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Добавить слушатель свойств
     * @param listener слушатель
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Удалить слушатель свойств
     * @param listener слушатель
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Класс: Весь экран.
     *
     */
    public static final class FullScreen extends CaptureArea {
        public FullScreen() {
            // Bounds are read once at construction. Later screen changes are not reflected.
            super("FullScreen", WindowManager.getInstance().getFullScreen().getBounds());
        }
    }

    /**
     * Класс: Рабочий стол.
     *
     */
    public static final class Desktop extends CaptureArea {
        private final int number;

        /**
         * Конструктор.
         * @param number номер рабочего стола
         */
        public Desktop(int number) {
            // The number goes only into the label. The size is always the default toolkit screen
            // size, so two desktops differ in equality only by number.
            super("Desktop[id=" + number + "]", Toolkit.getDefaultToolkit().getScreenSize());
            this.number = number;
        }

        /**
         * Конструктор.
         */
        public Desktop() {
            this(0);
        }

        /**
         * Вернуть номер рабочего стола
         * @return номер рабочего стола
         */
        public final int getNumber() {
            return number;
        }
    }

    /**
     * Класс: Прямоугольник.
     *
     */
    public static final class Rect extends CaptureArea {
        /**
         * Конструктор.
         * @param r прямоугольник
         */
        public Rect(Rectangle r) {
            super("Rectangle", r);
        }

        /**
         * Конструктор.
         * @param x X
         * @param y Y
         * @param width ширина
         * @param height высота
         */
        public Rect(int x, int y, int width, int height) {
            this(new Rectangle(x, y, width, height));
        }

        /**
         * Конструктор.
         * @param d размер
         */
        public Rect(Dimension d) {
            // Same as the size-only case: origin (0,0), size d.
            this(new Rectangle(d));
        }

        /**
         * Переместить область в другое место.
         * @param point местоположение
         */
        public final void moveTo(Point point) {
            // The old location must be copied before setLocation mutates the shared rectangle.
            // Moving to the same point fires no event, because PropertyChangeSupport skips equal
            // non-null values.
            final Point oldValue = new Point(getRectangle().getLocation());
            getRectangle().setLocation(point);
            pcs.firePropertyChange(PROPERTY_LOCATION, oldValue, point);
        }
    }

    /**
     * Класс: Прямоугольник окна.
     *
     */
    public static final class WindowRect extends CaptureArea {
        private final Window window;

        /**
         * Static so it can run inside the super(...) argument. A null window fails here instead of
         * at getSize.
         */
        private static Window requireWindow(Window window) {
            if (window == null) {
                throw new NullPointerException();
            }

            return window;
        }

        /**
         * Конструктор.
         * @param window окно
         */
        public WindowRect(Window window) {
            // The location is the origin and the size is made non-negative.
            super("WindowRect", absoluteSize(requireWindow(window).getSize()));
            this.window = window;
        }

        /**
         * Example: (-800, 600) becomes (800, 600).
         */
        private static Dimension absoluteSize(Dimension size) {
            return new Dimension(size.width < 0 ? -size.width : size.width,
                    size.height < 0 ? -size.height : size.height);
        }

        /**
         * Конструктор.
         * @param window окно
         * @param rect прямоугольник
         */
        public WindowRect(Window window, Rectangle rect) {
            // A null rect makes super throw before the window is checked.
            super("WindowRect", rect);
            this.window = requireWindow(window);
        }

        /**
         * Конструктор.
         * @param window окно
         * @param d размер
         */
        public WindowRect(Window window, Dimension d) {
            super("WindowRect", d);
            this.window = requireWindow(window);
        }

        /**
         * Вернуть окно.
         *
         * @return окно
         */
        public final Window getWindow() {
            return window;
        }

        /**
         * Обновить размер.
         */
        public final void updateSize() {
            final Window parentWindow = getWindow();
            // Only the window's size is used. The area keeps its own location.
            final Rectangle bounds = parentWindow.getBounds();
            final Dimension size = absoluteSize(bounds.getSize());
            final Rectangle rect = getRectangle();

            // Fires only on a real change. The old value is passed as null, so the event is always
            // delivered and listeners never see the previous size.
            if (!rect.getSize().equals(size)) {
                rect.setSize(size);
                pcs.firePropertyChange(PROPERTY_SIZE, null, size);
            }
        }
    }

    static final class UIElementArea extends CaptureArea {
        public UIElementArea(UIElement element) {
            super("UIElement", element.getBounds());
        }
    }
    
    public static CaptureArea create(UIElement uiElement) {
        if (uiElement == null) {
            throw new NullPointerException();
        }

        // Windows get a WindowRect so their size can later be followed with updateSize. This test
        // must come before the generic branch.
        if (uiElement instanceof Window) {
            return new WindowRect((Window) uiElement);
        }
        return new UIElementArea(uiElement);
    }
}
