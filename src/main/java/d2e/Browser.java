/*
 * Wraps a WebView that fills the whole region and shows HTML strings given to setContent. Mouse
 * events are routed through a custom dispatcher that marks primary and secondary button events as
 * consumed before passing them on to the WebView's own dispatcher.
 */
package d2e;

import javafx.event.Event;
import javafx.event.EventDispatchChain;
import javafx.event.EventDispatcher;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class Browser extends Region {
 
    final WebView browser = new WebView();
    final WebEngine webEngine = browser.getEngine();

    /**
     * Sits in front of the WebView's original dispatcher and keeps it, so every event is still
     * passed along the chain.
     */
    public class WEBEventDispatcher implements EventDispatcher {
        private EventDispatcher originalDispatcher;

        public WEBEventDispatcher(EventDispatcher originalDispatcher){
            this.originalDispatcher=originalDispatcher;
        }


        @Override
        public Event dispatchEvent(Event event, EventDispatchChain tail) {
            if (event instanceof MouseEvent){
                MouseEvent mouseEvent = (MouseEvent)event;
                // Only primary and secondary buttons are marked consumed, while other buttons,
                // such as middle, and all non-mouse events pass through unchanged.
                if (MouseButton.SECONDARY == mouseEvent.getButton()||MouseButton.PRIMARY == mouseEvent.getButton()){
                    mouseEvent.consume();//diese Anweisung lässt das das Event nicht an WebView weitergeleitet wird

                }
            }

            return originalDispatcher.dispatchEvent(event, tail);
        }
    }

    public Browser() {
       // apply the styles
       getStyleClass().add("browser");
       // add the web view to the scene
       getChildren().add(browser);
       EventDispatcher originalDispatcher = browser.getEventDispatcher();

       // Must run after the WebView exists, because it wraps the dispatcher the view was created
       // with.
       browser.setEventDispatcher(new WEBEventDispatcher(originalDispatcher));
    }

    public void setContent(String content){
        // Loads the string as page content directly, not from a URL.
        webEngine.loadContent(content);
    }

    @Override protected void layoutChildren() {
      double w = getWidth();
      double h = getHeight();
      // Places the web view at the origin at the region's full width and height, so it follows
      // every resize.
      layoutInArea(browser,0,0,w,h,0, HPos.CENTER, VPos.CENTER);
    }

    @Override protected double computePrefWidth(double height) {
        return -1;
    }

    @Override protected double computePrefHeight(double width) {
        return -1;
    }
 }
