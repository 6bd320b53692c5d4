/*
 * TableLayout that stores LayoutAttrs and BindAttrs for the host layer. Both constructors run
 * ViewLoader.init, with null attributes when the view is built in code. Each onMeasure calls
 * ViewLoader.loadCustomAttrs after measuring and saves the returned flag, so the next pass
 * receives it.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CTableLayout extends TableLayout implements CustomAttrsHolder,BindAttrsHolder
{
  private LayoutAttrs customAttrs;
  private BindAttrs bindAttrs;

  /**
   * Starts true and is overwritten by each loadCustomAttrs result.
   */
  private boolean once=true;

  public CTableLayout(Context context)
  {
    super(context);
    ViewLoader.init(context,null,this);
  }

  public CTableLayout(Context context, AttributeSet attrs)
  {
    super(context,attrs);
    ViewLoader.init(context,attrs,this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.once= ViewLoader.loadCustomAttrs(this.customAttrs,once);
  }

  @Override
  public LayoutAttrs getCustomAttrs()
  {
    return customAttrs;
  }

  @Override
  public BindAttrs getBindAttrs()
  {
    return bindAttrs;
  }

  @Override
  public void setCustomAttrs(LayoutAttrs customAttrs)
  {
    this.customAttrs=customAttrs;
    // The attributes are applied on assignment, so passing null throws NullPointerException.
    this.customAttrs.applyToView();
  }

  @Override
  public void setBindAttrs(BindAttrs bindAttrs)
  {
    this.bindAttrs=bindAttrs;
  }
}
