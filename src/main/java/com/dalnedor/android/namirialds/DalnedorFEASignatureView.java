/*
 * Android View for capturing a drawn signature. Its setters store nothing and its queries return
 * fixed values, so the view always reports an empty, inconsistent signature.
 */
package com.dalnedor.android.namirialds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View on which a signature is drawn.
 * */
public class DalnedorFEASignatureView extends View
{
   /**
    * The (Context, AttributeSet) form lets the view be inflated from layout XML; both constructors
    * only forward their arguments to View.
    */
   public DalnedorFEASignatureView(Context p_context, AttributeSet p_attrs)
   {
      super(p_context, p_attrs);
   }
   public DalnedorFEASignatureView(Context p_context)
   {
      super(p_context);
   }


   public void setDimensions(int p_width, int p_height, boolean p_forceAspectRatio)
   { }

   public void init(Boolean p_init)
   { }

   public void setPenColor(int p_color)
   { }

   public void setPenWidth(int p_width)
   { }

   public boolean isOutOfBounds()
   {
      return false;
   }

   public boolean isStylusTouched()
   {
      return false;
   }

   public boolean isInconsistent()
   {
      return true;
   }

   public boolean isEmpty()
   {
      return true;
   }

   /**
    * Claims every hover event as handled, without reading either argument.
    */
   public boolean onHover(View htmlContainersView, MotionEvent event)
   {
      return true;
   }

   public void setFingerIsEnabled(boolean p_enabled)
   { }

   public void clearAll()
   { }

   /**
    * Returns null, never SignatureData.
    */
   public final DalnedorFEAData.SignatureData getSignature()
   {
      return null;
   }

   public void show()
   { }

}
