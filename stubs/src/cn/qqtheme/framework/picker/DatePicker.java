// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework, not served): only its year-month listener, which the
// app's own uicontrols.DatePicker calls back.
package cn.qqtheme.framework.picker;

public class DatePicker {

    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }
}
