package com.norvadex.movex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Stack;

/**
 * Keeps named stacks of views and shows only the top view of the active stack as its single child.
 */
public class ViewManager extends LinearLayout {
	
	private HashMap<String, Stack<View>> viewStackMap = null;
	
	private String activeStackName = null;

	public ViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init()
	{
		viewStackMap = new HashMap<String, Stack<View>>();
	}
	
	public String getActiveStackName()
	{
		return activeStackName;
	}
	
	public boolean switchToStack (String stackName)
	{
		// Stack names are compared by reference, so callers must pass the same String object, such
		// as the same literal.
		if (activeStackName == stackName)
			return false;
		
		Stack<View> viewStack = viewStackMap.get(stackName);
		if(viewStack == null || viewStack.isEmpty())
		{
			return false;
		}
		
		activeStackName = stackName;
		// Switching to another stack shows its top view and leaves its contents unchanged.
		replaceActiveView(viewStack.peek());
		return true;
	}
	
	/* Show new view in the given stack */
	public void show_view(String stackName, int viewLayout, int viewId)
	{
        // First check if current stack is the active one
        if (activeStackName == stackName)
        {
                show_view(viewLayout, viewId); // current view will be added to top of the viewStack for active stack
                return;
        }
        
        // if not check if stack name is in the map
        Stack<View> viewStack = viewStackMap.get(stackName);
        if (viewStack == null)
        {
                // If viewStack does not exist, create it
                viewStack = new Stack<View>();
                viewStackMap.put(stackName, viewStack);
        }
         
        // activate the stack
        activeStackName = stackName;
        show_view(viewLayout, viewId); // the view will be added to top of the viewStack for active stack
	}
	
	/* Show new view in current stack */
	public View show_view(int viewLayout, int viewId)
	{
		// Returns null while no stack exists. Otherwise there must be an active stack, or the push
		// below fails.
		if(viewStackMap.isEmpty())
			return null;
	    //Hide keyboard here
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	    
	    // The view is inflated without being attached, because replaceActiveView adds it.
	    View view = LayoutInflater.from(getContext()).inflate(viewLayout, this, false);
	        
	    replaceActiveView(view);
	    
	    // Push after showing, so the top of the stack is always the visible view.
	    viewStackMap.get(activeStackName).push(view);
	    return view;
	}
	
	/* Push the given view onto the given stack */
	public void show_view(String stackName, View view)
	{
		// First check if current stack is the active one
		if (activeStackName == stackName)
		{
		        show_view(view);
		        return;
		}
		        
		// if not check if stack name is in the map
		Stack<View> viewStack = viewStackMap.get(stackName);
		if (viewStack == null)
		{
		        // If viewStack does not exist, create it
		        viewStack = new Stack<View>();
		        viewStackMap.put(stackName, viewStack);
		}
		         
		// activate the stack
		activeStackName = stackName;
		show_view(view); // the view will be added to top of the viewStack for active stack
	}
	
	public void show_view(View view)
	{
		if(viewStackMap.isEmpty() || view == null)
			return;
		//Hide keyboard here
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		    
	    replaceActiveView(view);
	    viewStackMap.get(activeStackName).push(view);
	}
	
	/* Clear stack */
	public void clearStack()
	{
		clearStack(activeStackName);
	}
	
	public void clearStack(String stackName)
	{
		Stack<View> stack = viewStackMap.get(stackName);
        if (stack != null)
        	stack.clear();
	}
	
	/* Replace view on top of the stack */
	public void replaceOnscreenView(int viewLayout, int viewId)
	{
		// The current top is removed first, so the new view takes its place and does not go on top
		// of it.
		if(activeStackName != null && !viewStackMap.get(activeStackName).isEmpty())
			removeViewFromStack(viewStackMap.get(activeStackName).peek(), activeStackName);
		
		show_view(viewLayout, viewId);
	}
	
	/* Replace view on top of the stack */
	public void replaceOnscreenView(View view)
	{
		if(activeStackName != null && !viewStackMap.get(activeStackName).isEmpty())
			removeViewFromStack(viewStackMap.get(activeStackName).peek(), activeStackName);
		
		show_view(view);
	}
	
	private void removeViewFromStack(View view, String stackName)
	{
		// Get ViewStack of the stack
        Stack<View> viewStack = viewStackMap.get(stackName);
        // The search runs from the top and removes only the first match.
        if (viewStack == null) return;    // Stack doesn't exist

        // Remove view
        for (int i = viewStack.size() - 1; i >= 0; i--)
        {
            if (viewStack.get(i) == view) { // Found the view
            	// Remove the view
            	if(stackName == activeStackName && viewStack.get(i) == viewStackMap.get(activeStackName).peek())
            		replaceActiveView(null);
            	
                viewStack.remove(i);
                break;
            }
        }
	}
	
	public boolean popView()
	{
		return popView(activeStackName);
	}
	
	/* Try to show previous view in the stack, true if successfull*/
	public boolean popView(String stackName)
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		Stack<View> viewStack = viewStackMap.get(stackName);
		
		if(viewStack == null || viewStack.isEmpty())
			return false;
		
		// Only the active stack loses its top, and never its last view. A different stack is just
		// switched to and shown.
		if(stackName == activeStackName)
		{
			if(viewStack.size() > 1)
				viewStack.pop();
			else
				return false;
		}
		
		this.activeStackName = stackName;
		replaceActiveView(viewStack.peek());
		return true;
	}
	
	private void replaceActiveView(View newChild)
	{
		removeAllViews();
		if(newChild != null)
			addView(newChild);
	}
	
	public View getActiveComponent()
	{
	    // Needs an active, non-empty stack.
	    Stack<View> viewStack = viewStackMap.get(activeStackName);
	    return viewStack.peek();
	}
	
	public int getSize()
	{
		// Needs an active stack; otherwise there is no stack to size.
		Stack<View> stack = viewStackMap.get(activeStackName);
		return stack.size();
	}
}
