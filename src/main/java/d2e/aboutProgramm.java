package d2e;

import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

  /**
  * класс aboutProgramm показывает информацию о версии и состоянии
  * конкретной копии приложения
  */
  public class aboutProgramm extends CustomStage{
    
    private String COPYRIGHT=(char)169+"";
    private int isPaid=0;
    aboutProgramm(Window Parent){
      super(Parent,ResourceBundle.getBundle("resources/strings").getString("about_about_the_programm"),"about_s",null);
      setResizability(false);
      // APPLICATION_MODAL blocks input to every other window of the app until this one closes.
      initModality(Modality.APPLICATION_MODAL);
      
      VBox mainPanel=new VBox(15);
      mainPanel.setPadding(new Insets(15));

      ClassLoader cl = this.getClass().getClassLoader();
      // The same 64-pixel icon the base class uses for the window is shown again here inside the
      // content.
      String iconURL = cl.getResource("resources/dis64.png").toExternalForm();

      Image icon = new Image(iconURL);
                Label imageLabel=new Label();
                imageLabel.setGraphic(new ImageView(icon));
                FlowPane ip=new FlowPane(Orientation.HORIZONTAL);
                ip.getChildren().add(imageLabel);
                ip.setAlignment(Pos.CENTER);
                FlowPane labelPanel=new FlowPane(Orientation.HORIZONTAL);
                labelPanel.setAlignment(Pos.CENTER);
                    labelPanel.getChildren().add(new Label(ResourceBundle.getBundle("resources/strings").getString("about_version")));
                FlowPane licPanel=new FlowPane(Orientation.HORIZONTAL);
                licPanel.setAlignment(Pos.CENTER);
                    licPanel.getChildren().add(new Label(COPYRIGHT+ResourceBundle.getBundle("resources/strings").getString("copyright")));
                FlowPane mailPanel=new FlowPane(Orientation.HORIZONTAL);
                mailPanel.setAlignment(Pos.CENTER);
                Label mailLabel = new Label(ResourceBundle.getBundle("resources/strings").getString("email"));
                    mailPanel.getChildren().add(mailLabel);
                    mainPanel.getChildren().addAll(ip,labelPanel,licPanel,mailPanel);
                // An empty centered row with 15-pixel spacing, added last at the bottom of the
                // stack.
                HBox onPanel=new HBox(15);
                onPanel.setAlignment(Pos.CENTER);
                mainPanel.getChildren().add(onPanel);
                Scene newScene = new Scene(mainPanel);
                // The stylesheet is added by name, so it has to resolve for the scene to be
                // styled.
                newScene.getStylesheets().add("stylesheet.css");
                this.setScene(newScene);
                show();
    }
    
    /**
     * Builds a one-label row with the bundle's "about_demo" text, in the same centered-flow form
     * as the rows above.
     */
    protected Pane getDemoPanel(){
      FlowPane panel=new FlowPane(Orientation.HORIZONTAL);
      panel.getChildren().add(new Label(ResourceBundle.getBundle("resources/strings").getString("about_demo")));
      return panel;
    }
    
    /**
     * Builds a one-label row that shows the given string as it is.
     */
    protected Pane getRegisteredPanel(String i){
      FlowPane panel=new FlowPane(Orientation.HORIZONTAL);
      panel.getChildren().add(new Label(i));
      return panel;
    }
  }
