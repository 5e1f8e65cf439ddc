package com.teamdev.jxcapture;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Источник мультимедиа. Например, веб-камера, рабочий стол.
 */
public abstract class MediaSource {
    public static final String PROPERTY_ENABLED = "MediaSource.Enabled";
    public static final String PROPERTY_NAME = "MediaSource.Name";
    public static final String PROPERTY_ACTIVE = "MediaSource.Active";

    /**
     * Created first in every constructor because setName and setEnabled fire events through it.
     */
    private final PropertyChangeSupport changeSupport;
    private String name;
    private boolean enabled;
    private boolean active;

    /**
     * Конструктор
     *
     * @param name имя
     * @param enabled активирован
     */
    protected MediaSource(String name, boolean enabled) {
        changeSupport = new PropertyChangeSupport(this);
        dz.b();
        setName(name);
        // Enabled starts false, so passing false fires nothing; only true fires PROPERTY_ENABLED.
        setEnabled(enabled);
    }

    /**
     * Enabled stays false.
     */
    protected MediaSource(String name) {
        changeSupport = new PropertyChangeSupport(this);
        setName(name);
    }

    /**
     * The name stays null until a subclass calls setName, so getName can return null.
     */
    protected MediaSource() {
        changeSupport = new PropertyChangeSupport(this);
    }

    /** Установить имя источника */
    protected void setName(String name) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }

        // On the first call the old value is null, so the event always fires.
        if (!name.equals(this.name)) {
            final String oldValue = this.name;
            this.name = name;
            getPropertyChangeSupport().firePropertyChange(PROPERTY_NAME, oldValue, name);
        }
    }

    /**
     * Включить источник мультимедиа.
     */
    protected void setEnabled(boolean enabled) {
        // No-op and no event when the value is unchanged.
        if (this.enabled != enabled) {
            final boolean oldValue = this.enabled;
            this.enabled = enabled;
            getPropertyChangeSupport().firePropertyChange(PROPERTY_ENABLED, oldValue, enabled);
        }
    }

    /**
     * Вернуть имя источника мультимедиа.
     *
     * @return имя
     */
    public String getName() {
        return name;
    }

    /**
     * При чтении работоспособности источника мультимедиа.
     * При записи: Разрешено \ Запрещено.
     * Значение: true если источник активирован.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Вернуть описание источника
     * @return строка
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('[');
        sb.append("Name='").append(getName()).append('\'');
        sb.append("; Enabled=").append(isEnabled());
        sb.append(']');
        return sb.toString();
    }

    /**
     * Добавить слушатель свойств.
     * @param propertyName свойтво
     * @param listener слушатель
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Удалить слушатель свойства.
     * @param listener слушатель
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Удалить слушатель свойства с заданным именем.
     * @param propertyName свойство
     * @param listener слушатель
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Вернуть поддержку свойств.
     * @return поддержка
     */
    protected PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    /**
     * Активировать источник мультимедиа.
     */
    public void activate() {
        // Repeated calls fire nothing; only the inactive-to-active transition fires.
        if (!active) {
            active = true;
            changeSupport.firePropertyChange(PROPERTY_ACTIVE, false, true);
        }
    }

    /**
     * Деактивировать источник мультимедиа.
     */
    public void deactivate() {
        if (active) {
            active = false;
            changeSupport.firePropertyChange(PROPERTY_ACTIVE, true, false);
        }
    }

    /**
     * Активирован.
     * @return признак
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Удалить ресурсы.
     */
    public void release() {
    }
}
