/*
 * Switch that holds LayoutAttrs and BindAttrs for the host layer and also exposes its checked
 * state as a string mapping value. Every constructor runs ViewLoader.init, passing null as the
 * AttributeSet when the view is built in code. After the normal measure, onMeasure calls
 * ViewLoader.loadCustomAttrs and keeps the returned flag for the next pass.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import bind.obj.BindAttrs;

import bind.convert.Convert;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;

import obj.LayoutAttrs;

/**
 * 选择框
 */

public class CSwitch extends Switch implements CustomAttrsHolder,BindAttrsHolder,MappingValueHolder
{

  private LayoutAttrs customAttrs;
  private BindAttrs bindAttrs;

  private boolean once=true;

  public CSwitch(Context context)
  {
    super(context);
    ViewLoader.init(context,null,this);
  }

  public CSwitch(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    ViewLoader.init(context,attrs,this);
  }

  public CSwitch(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    ViewLoader.init(context,attrs,this);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    ViewLoader.init(context, attrs, this);
  }

  @Override
  public void setCustomAttrs(LayoutAttrs customAttrs)
  {
    this.customAttrs = customAttrs;
    // The attributes are applied to the view as soon as they are set, so a null argument throws
    // NullPointerException.
    this.customAttrs.applyToView();
  }

  @Override
  public void setBindAttrs(BindAttrs bindAttrs)
  {
    this.bindAttrs = bindAttrs;
  }

  @Override
  public LayoutAttrs getCustomAttrs()
  {
    return this.customAttrs;
  }

  @Override
  public BindAttrs getBindAttrs()
  {
    return this.bindAttrs;
  }

  @Override
  public String getMappingValue()
  {
    // Concatenating with an empty string yields exactly "true" or "false".
    return this.isChecked()+"";
  }

  @Override
  public void setMappingValue(String mappingValue)
  {
    // Meant to read back the strings that getMappingValue produces, with Boolean.FALSE supplied to
    // Convert.toBooleanOr as the fallback.
    this.setChecked(Convert.toBooleanOr(mappingValue,Boolean.FALSE));
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.once= ViewLoader.loadCustomAttrs(this.customAttrs,once);
  }
}
