/*
 * Plain holder for a widget's target date, text color and event name strings.
 */
package app.countdown;

public class WidgetConfig {

    public String targetDate, textColor, eventName;
}
