// Stand-in for MPAndroidChart's Legend (not served; a chart renderer): the chart's legend settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
