/*
 * SurfaceView that carries a LayoutAttrs and a BindAttrs for the host layer, reached through the
 * CustomAttrsHolder and BindAttrsHolder getters and setters. The inflation constructors hand the
 * AttributeSet to ViewLoader.init. Each measure pass calls ViewLoader.loadCustomAttrs and keeps
 * the returned flag for the next pass.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CSurfaceView extends SurfaceView implements CustomAttrsHolder,BindAttrsHolder
{

  /**
   * 自定义属性
   */
  protected LayoutAttrs customAttrs;
  /**
   * 绑定的属性
   */
  protected BindAttrs bindAttrs;

  /**
   * Passed into ViewLoader.loadCustomAttrs on every measure and replaced by its result, so the
   * loader decides its value from one pass to the next.
   */
  protected boolean once=true;

  /**
   * Unlike the other constructors, this code-only one skips ViewLoader.init, so both attribute
   * fields stay null until a setter runs.
   */
  public CSurfaceView(Context context)
  {
    super(context);
  }

  public CSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public CSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  /**
   * 初始化
   */
  private void init(Context context, AttributeSet attrs)
  {
    ViewLoader.init(context, attrs, this);
  }

  @Override
  public BindAttrs getBindAttrs()
  {
    return this.bindAttrs;
  }

  @Override
  public LayoutAttrs getCustomAttrs()
  {
    return this.customAttrs;
  }

  @Override
  public void setBindAttrs(BindAttrs bindAttrs)
  {
    this.bindAttrs = bindAttrs;
  }

  @Override
  public void setCustomAttrs(LayoutAttrs customAttrs)
  {
    this.customAttrs = customAttrs;
    // The attributes are applied as soon as they are stored, so passing null throws
    // NullPointerException.
    this.customAttrs.applyToView();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.once= ViewLoader.loadCustomAttrs(this.customAttrs,once);
  }
}
