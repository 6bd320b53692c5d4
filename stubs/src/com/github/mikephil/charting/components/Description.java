// Stand-in for MPAndroidChart's Description (not served; a chart renderer): the chart's description text settings.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
