/*
 * A Swing panel that runs one networked game on a board, reacting both to the local user's clicks
 * and to events the game record fires. The constructor only stores its collaborators.
 * initialize(), which start() calls, then builds the user list, chat and tree view, registers
 * listeners and installs defaultFilter as the board controller. Clicks pass through defaultFilter,
 * which picks behaviour from the user's current rank. Edits are turned into TreeAction lists and
 * handed to game.sendActions, and pendingActions lets several edits from one click go out as a
 * single batch. Game events arrive in handleGameEvent and refresh menus, buttons, labels and
 * dialogs. removeNotify undoes the registrations.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;

import org.garbefen.go.Rules;

public class GameWindow extends GamePanelBase {
   /**
    * Key under which session.games may hold an EditorHost; refreshGameTree removes it on read and
    * replays that host's queued actions into this game, so only the first window to refresh
    * consumes it.
    */
   public static final Object FIRST_LOCK = new Object();

   /**
    * Identity-only object; in the shown code it is read only through the OPEN alias.
    */
   public static final Object SECOND_LOCK = new Object();

   /** The keys under which a review's name and its editor tree are handed to the new window. */
   public static final Object OPEN = SECOND_LOCK, CLOSE = FIRST_LOCK;

   private final AppContext session;

   private final JFrame frame;

   private final StringBuffer textBuffer = new StringBuffer();

   private JMenuItem fiveMinuteItem;

   private JMenuItem oneMinuteItem;

   private JMenuItem selectItem;

   private JMenuItem altSelectItem;

   private JMenuItem settingsItem;

   public JMenuItem markItem;

   public JMenuItem applyModeItem;

   private JLabel playerLabel;

   private GameChatPanel chatPanel;

   private JButton endButton;

   private JButton passButton;

   private JMenuItem actionItem;

   private JMenuItem exportItem;

   private JMenuItem reloadItem;

   private JMenuItem detailsItem;

   private SortedMenu sortedMenu;

   /**
    * Holds the leave and save confirmations shown by close() and showConfirmDialog().
    */
   private final DetailPanel confirmPanel = new DetailPanel();

   /**
    * Holds the choice dialog from showChoiceDialog; actionPerformed recognises its button presses
    * by comparing the event source with this panel's dialog.
    */
   private final DetailPanel choicePanel = new DetailPanel();

   /**
    * Holds the dialog opened by the end button; its answer comes back through actionPerformed, and
    * ACTION_DISCARD leads to a discard.
    */
   private final DetailPanel stopPanel = new DetailPanel();

   private final ComplexRecord game;

   /**
    * A follow-up game announced by event 62; gameListener is attached to it, and when it fires
    * event 15 a new window for it replaces this one.
    */
   private ComplexRecord pendingGame;

   private PlayerList playerList;

   /**
    * Action command of the discard choice in the end-button dialog; actionPerformed matches it by
    * string equality.
    */
   private static final String ACTION_DISCARD = Strings.get(-903340655);

   private EditToolPanel modeMenu = null;

   /**
    * The selected edit tool's own click handler, captured by the modeMenu override in buildMenu;
    * defaultFilter hands hover and click calls to it in the matching rank cases.
    */
   private BoardClickHandler handler;

   private JMenuItem tagItem;

   private JMenuItem openItem;

   private JMenuItem choiceItem;

   private JCheckBoxMenuItem toggleItem;

   /**
    * User whose name openItem shows and who is given control when openItem is clicked; buildMenu
    * picks it, and updateAuthor can change it.
    */
   private String defaultName;

   /**
    * Last editor passed to updateAuthor, so that repeated calls with the same editor stop after
    * refreshing the label.
    */
   private Author activeAuthor;

   /**
    * Author the info-bar label currently shows; updateLabel compares against it and skips work
    * when nothing changed.
    */
   private Author labelAuthor;

   private GameUpdater updater;

   /**
    * Ids of tree nodes whose comment text has already been echoed to the chat. It is created in
    * buildMenu, so onBoardEvent echoes nothing until the menu exists.
    */
   private SeenNodeSet echoedNodes;

   /**
    * Shared by every window. The scorer branch of onClick sets it before opening its request and
    * opens no new request while it is true.
    */
   private static boolean busy = false;

   private JButton toolbarButton;

   private CapturingSelection treeView;

   /**
    * When non-null, addProperty, removeProperty, gotoNode and selectNode append to this list
    * instead of sending. onClick and handleToolEvent create it, run the tool, send the whole list
    * with one sendActions call and reset it to null.
    */
   private ArrayList pendingActions;

   /**
    * Toolbar buttons of all open windows; the constructor adds this window's button and
    * removeNotify takes it out again.
    */
   private static ArrayList toolbarButtons = new ArrayList();

   private AdPanel adPanel;

   /**
    * Dialog opened when a playing opponent joins; refreshState disposes of it once the game is
    * over.
    */
   private ActionRequest pendingDialog;

   /**
    * Counts choice events (code 61). Reaching 3 adds a third button to the dialog, and pressing
    * that button sets it to -1, which stops further choice dialogs.
    */
   private int choiceStep;

   /**
    * Forwards every game event to handleGameEvent. The same instance is also attached to
    * pendingGame, so that game's event 15 reaches this window.
    */
   private final BoardListener gameListener = new BoardListener() {
      @Override
      public void onEvent(Event event) {
         GameWindow.this.handleGameEvent(event);
      }
   };

   /**
    * Board state listener; codes 2 and 3 re-evaluate the pass button, and every other code is
    * ignored.
    */
   private final BoardListener stateListener = new BoardListener() {
      @Override
      public void onEvent(Event event) {
         switch(event.code) {
         case 2:
         case 3:
            GameWindow.this.updatePassButton();
         default:
         }
      }
   };

   private boolean pendingRefresh;

   /**
    * Side-panel container for the chat, user list and input field, created on the first
    * layoutPanels call; event 60 moves it between the side panel itself and a SplitContainer
    * wrapper.
    */
   private JComponent layoutPanel;

   /**
    * Makes sure the scorer warning in refreshState is shown at most once per window.
    */
   private boolean warned;

   /**
    * Details dialog opened from detailsItem; any earlier one is disposed of before a new one is
    * created.
    */
   private GameDetailsDialog editorDialog;

   // Default board click handling; forwards to the edit tool's handler while editing.
   private final BoardClickHandler defaultFilter = new BoardClickHandler() {
      @Override
      public int getHoverColor(BoardPoint point, int flags, boolean pressed) {
         if((flags & 2) != 0) {
            return point != BoardPoint.PASS && GameWindow.this.chatPanel.getInputField().isEnabled() ? 3 : 2;
         }

         Rank rank = GameWindow.this.game.getRank();
         // A null rank is mapped to -1, so the default branch refuses it with 2.
         switch(rank == null ? -1 : rank.kind) {
         case 0:
            if(!pressed && GameWindow.this.getBoard().checkMove(point) == 0) {
               return GameWindow.this.getBoard().getTurn();
            }
            break;
         case 1:
            if(GameWindow.this.handler != null) {
               return GameWindow.this.handler.getHoverColor(point, flags, pressed);
            }
            break;
         case 2:
            if(point == BoardPoint.PASS) {
               return GameWindow.this.game.type.canAdjourn() ? 0 : 2;
            }

            // A point whose colour is not 2 hovers in the opposite colour, as given by
            // ColorUtil.opposite.
            if(GameWindow.this.getBoard().getColor(point) != 2) {
               return ColorUtil.opposite(GameWindow.this.getBoard().getColor(point));
            }
            break;
         default:
            return 2;
         }

         return pressed && GameWindow.this.isInteractive() ? 3 : 2;
      }

      @Override
      public boolean isPassive() {
         return false;
      }

      @Override
      public boolean allowsVariations() {
         // Variations are allowed in free games, or when the stored preference is on, but never
         // while the board is scoring.
         return (GameWindow.this.game.type.isFree() || Prefs.getBoolean("sF)R3377", false)) && !GameWindow.this.getBoard().isScoring();
      }

      @Override
      public void onClick(BoardPoint point, int flags, boolean pressed) {
         if(point != BoardPoint.PASS && (flags & 3) == 2) {
            GameWindow.this.appendPoint(point);
            return;
         }

         Rank rank = GameWindow.this.game.getRank();
         if(rank == null) {
            if(GameWindow.this.isInteractive() && pressed) {
               GameNode node = GameWindow.this.treeView.findNodeByPoint(point, GameWindow.this.getBoard().getColor(point) == 2);
               if(node == null) {
                  Strings.signalError();
               } else {
                  GameWindow.this.selectNode(node);
               }
            }

            return;
         }

         if(rank == Rank.EDITOR && GameWindow.this.handler != null) {
            // Opening a batch first lets every property edit the tool makes through addProperty or
            // removeProperty go out in one sendActions call, after which the batch is closed
            // again.
            if(GameWindow.this.pendingActions == null) {
               GameWindow.this.pendingActions = new ArrayList();
            }

            GameWindow.this.handler.onClick(point, flags, pressed);
            GameWindow.this.game.sendActions(GameWindow.this.pendingActions);
            GameWindow.this.pendingActions = null;
            // With tool 2 selected, the board's scores for colours 1 and 0 are also sent after the
            // batch.
            if(GameWindow.this.modeMenu.getSelectedTool() == 2) {
               GameWindow.this.game.sendScores(GameWindow.this.getBoard().getScore(1), GameWindow.this.getBoard().getScore(0));
            }

            return;
         }

         // A non-pass click on a point whose hover colour is 2 (not allowed) is ignored. Pass
         // clicks (PASS) always go through.
         if(point != BoardPoint.PASS && this.getHoverColor(point, flags, pressed) == 2) {
            return;
         }

         // Scorer clicks: PASS marks scoring done, and a pressed click toggles the point with
         // false. An unpressed click on a point whose control flags have bit 0x80 set opens a
         // one-button request and sets the shared busy flag, unless busy is already set. Any other
         // unpressed click toggles with true.
         if(rank == Rank.SCORER) {
            if(point == BoardPoint.PASS) {
               GameWindow.this.game.markDone();
            } else if(pressed) {
               GameWindow.this.game.toggleDead(point, false);
            } else if((GameWindow.this.getBoardControl().getFlags(point) & 0x80) != 0 && !GameWindow.isBusy()) {
               GameWindow.setBusy(true);
               new ActionRequest(Strings.get(-903340709), Strings.get(-903340540), 1, GameWindow.this);
            } else {
               GameWindow.this.game.toggleDead(point, true);
            }
         } else if(rank == Rank.PLAYER) {
            GameWindow.this.game.playMove(point);
         }
      }
   };

   /**
    * Stores the session, game and frame only; initialize() must still be run. When the stored
    * preference is true (its default), a toolbar button is created and registered in the shared
    * toolbarButtons list.
    */
   public GameWindow(AppContext session, ComplexRecord game, JFrame frame) {
      this.game = game;
      this.session = session;
      this.frame = frame;
      if(Prefs.getBoolean(":14_`9Lf", true)) {
         this.toolbarButton = new JButton(new FrontAction(this, Strings.get(-903340783), frame));
         toolbarButtons.add(this.toolbarButton);
      } else {
         this.toolbarButton = null;
      }
   }

   /**
    * The order of steps matters. updater is used right after super.setup, so attachBoard must
    * already have run by then. The controller is installed only when the board control has none.
    */
   public void initialize() {
      // The user list and the chat exist before the panel is set up, which places them.
      this.playerList = new PlayerList(this.session, this.game.getUsers().values());
      this.chatPanel = new GameChatPanel(this.session, this.game);
      this.treeView = new CapturingSelection(this.game.getTree());
      super.setup(this.treeView, new SplitLayout(this));
      this.game.addListener(this.gameListener);
      this.createMenuItems();
      this.getBoard().addListener(this.stateListener);
      this.updater.attachChat(this.chatPanel);
      this.updater.attachGame(this.game);
      // The updater treats the user as playing whenever they hold any role in the game.
      this.updater.setPlaying(this.game.getMyRole() != null);
      if(this.getBoardControl().getController() == null) {
         this.getBoardControl().setController(this.defaultFilter);
      }

      // selectItem and settingsItem must exist before updateEndButton, because for reviews it
      // calls buildMenu, which uses both.
      this.selectItem = new JMenuItem(Strings.get(-903340717));
      this.selectItem.setEnabled(false);
      this.altSelectItem = new JMenuItem(Strings.get(-903340817));
      this.altSelectItem.setEnabled(false);
      this.settingsItem = new JMenuItem(Strings.get(-809883781));
      this.settingsItem.addActionListener(this);
      // endButton and passButton are created in addToolbarButtons, which therefore must have run
      // before these calls.
      this.updateEndButton();
      this.updatePassButton();
      this.playerList.addMenuItem(this.selectItem);
      this.selectItem.addActionListener(this);
      // The second assignment item is offered only in reviews whose type lets the user's role
      // control the game.
      if(this.game.type.canControl(this.game.getMyRole()) && this.game.type.isReview()) {
         this.playerList.addMenuItem(this.altSelectItem);
         this.altSelectItem.addActionListener(this);
      }

      // Non-review games get two 88 by 31 images that share one tooltip; they receive the info bar
      // and a position string and are not kept in fields.
      if(!this.game.type.isReview()) {
         String lastMoveTip = Strings.get(-903340781);
         AdImage beforeImage = new AdImage(this.game, (byte)0, 88, 31, this.getInfoBar(), "Before");
         beforeImage.setToolTipText(lastMoveTip);
         AdImage afterImage = new AdImage(this.game, (byte)1, 88, 31, this.getInfoBar(), "After");
         afterImage.setToolTipText(lastMoveTip);
      }

      // The board is editable in edit mode, or when the user may edit and no one holds the editor
      // rank.
      this.setEditable(this.isEditMode() || this.canEdit() && this.game.getUserFor(Rank.EDITOR) == null);
      this.getPlayerPanel(0).setActive(this.game.getMyRole() != null);
      this.getPlayerPanel(1).setActive(this.game.getMyRole() != null);
      // refreshGameTree replays tree comments and any handed-over actions; refreshState then
      // brings buttons, title and labels into line with the game.
      this.refreshGameTree();
      this.refreshState();
   }

   public void start() {
      this.initialize();
   }

   /**
    * Returns an empty transparent panel with a BorderLayout.
    */
   public JComponent createFooter() {
      JPanel result = new JPanel(new BorderLayout());
      result.setOpaque(false);
      return result;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if(source == this.endButton) {
         // Any earlier stop dialog is closed before a fresh one is shown in the same panel.
         if(this.stopPanel != null) {
            this.stopPanel.close();
         }

         String[] acts = new String[]{Strings.get(1436228510), ACTION_DISCARD};
         this.stopPanel.show(new ActionRequest(Strings.get(-903340560), Strings.get(-903340622), 3, this, acts, this));
      } else if(source == this.oneMinuteItem) {
         this.setTimeLimit(60000);
      } else if(source == this.fiveMinuteItem) {
         this.setTimeLimit(300000);
      } else if(source == this.passButton) {
         this.pass();
      } else if(source == this.stopPanel.getDialog()) {
         this.stopPanel.close();
         if(event.getActionCommand().equals(ACTION_DISCARD)) {
            this.handleDiscard();
         }
      } else if(source == this.selectItem) {
         this.game.assignRole(this.playerList.getSelected().name, FieldKey.CONTROL);
      } else if(source == this.altSelectItem) {
         this.game.giveControl(this.playerList.getSelected().name, true);
      } else if(source == this.settingsItem) {
         new GameSettingsDialog(this.game, (JFrame)this.getTopLevelAncestor()).setVisible(true);
      } else if(source == this.choicePanel.getDialog()) {
         this.choicePanel.close();
         // Accepting forwards the choice to the game; the third button sets choiceStep to -1 so
         // that later choice events show no dialog.
         if(event.getActionCommand().equals(Strings.get(1436228518))) {
            this.game.acceptChoice();
         } else if(event.getActionCommand().equals(Strings.get(-809883749))) {
            this.choiceStep = -1;
         }
      } else if(source == this.actionItem) {
         ItemAction.findIn(this.session).onComponent(this, this.game.getRoster(), this.game.getTree());
      } else if(source == this.detailsItem) {
         if(this.editorDialog != null) {
            this.editorDialog.dispose();
         }

         this.editorDialog = new GameDetailsDialog(this.session, this.game, this);
      } else if(source == this.exportItem) {
         new AppWindow(1096335315, null, new EditorPanel(new SgfFile(new EditorHost(this.treeView))));
      } else if(source == this.reloadItem) {
         this.game.reload();
      } else if(source == this.tagItem) {
         this.game.assignRole(this.session.getCurrentUser().name, FieldKey.CONTROL);
      } else if(source == this.choiceItem) {
         this.game.assignRoles(new String[]{this.game.getRoster().findUser(Mode.BLACK).name, this.game.getRoster().findUser(Mode.WHITE).name}, new FieldKey[]{Mode.BLACK, Mode.WHITE});
      } else if(source == this.toggleItem) {
         this.game.setSyncMode(!this.toggleItem.isSelected()?0:(this.session.getCurrentUser().getAccountType() == 2?2:1));
      } else if(source == this.openItem) {
         this.game.assignRole(this.defaultName, FieldKey.CONTROL);
      } else {
         super.actionPerformed(event);
      }

   }

   public boolean isEditMode() {
      // The editor rank and the secondary editor rank both count as edit mode.
      Rank current = this.game.getRank();
      return current == Rank.EDITOR || current == Rank.SECONDARY_EDITOR;
   }

   private void handleDiscard() {
      this.game.discard();
   }

   @Override
   public void close() {
      if(this.game.getMyRole() != null && !this.game.isOver() && !this.game.type.isReview()) {
         this.confirmPanel.show(new ActionRequest(Strings.get(-903340547), Strings.get(this.getBoard().isScoring() && !this.game.isOver()?-903340740:-903340741), 2, this, new String[]{Strings.get(-903340654), Strings.get(-903340623), Strings.get(-903340801)}, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
               if(event.getActionCommand().equals(Strings.get(-903340654))) {
                  if(!GameWindow.this.game.isSaved() && GameWindow.this.game.type.canControl(GameWindow.this.game.getMyRole())) {
                     GameWindow.this.showConfirmDialog();
                  } else {
                     GameWindow.this.game.leave();
                  }
               } else if(event.getActionCommand().equals(Strings.get(-903340623))) {
                  GameWindow.this.game.discard();
                  GameWindow.this.game.leave();
               }

            }
         }));
      } else if(this.game.type.canControl(this.game.getMyRole()) && !this.game.isSaved() && !this.game.isShared()) {
         this.showConfirmDialog();
      } else {
         this.game.leave();
      }

   }

   private void showConfirmDialog() {
      // The first button saves and then leaves, the second leaves without saving, and the third
      // leaves the window open.
      this.confirmPanel.show(new ActionRequest(Strings.get(-903340533), Strings.get(-903340534), 3, this, new String[]{Strings.get(1436228521), Strings.get(1436228522), Strings.get(720104027)}, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            if(event.getActionCommand().equals(Strings.get(1436228521))) {
               GameWindow.this.game.save();
               GameWindow.this.game.leave();
            } else if(event.getActionCommand().equals(Strings.get(1436228522))) {
               GameWindow.this.game.leave();
            }

         }
      }));
   }

   public void setTimeLimit(int value) {
      // The time, in milliseconds, goes to the role opposite the user's own, found with
      // Mode.opposite.
      this.game.addTime(Mode.opposite(this.game.getMyRole()), value);
   }

   public void pass() {
      this.game.pass();
   }

   public void buildMenu() {
      // Builds the review edit menu only once, since later calls return straight away. Every
      // info-bar component except the first is removed before the tool panel is built.
      if(this.modeMenu != null) {
         return;
      }
      while(this.getInfoBar().getComponentCount() > 1) {
         this.getInfoBar().remove(1);
      }
      this.modeMenu = new EditToolPanel(this) {
         @Override
         public BoardClickHandler handlerFor(int index) {
            // The tool's own handler is kept in the handler field, while defaultFilter is
            // returned, so that clicks still pass through the rank checks and the batching in
            // defaultFilter.
            GameWindow.this.handler = super.handlerFor(index);
            return GameWindow.this.defaultFilter;
         }
      };
      this.modeMenu.setListener(new BoardListener() {
         @Override
         public void onEvent(Event event) {
            GameWindow.this.handleToolEvent(event);
         }
      });
      // The current node is marked as seen so that onBoardEvent does not echo its comment, which
      // refreshGameTree has already put into the chat.
      this.echoedNodes = new SeenNodeSet();
      this.echoedNodes.add(this.treeView.getCurrent().id);
      ArrayList list = new ArrayList();
      this.markItem = MarkTools.createMenuItem(this);
      this.markItem.setEnabled(this.isEditMode());
      list.add(this.markItem);
      this.applyModeItem = ApplyModeDialog.createMenuItem(this);
      this.applyModeItem.setEnabled(this.isEditMode());
      list.add(this.applyModeItem);
      // The null entries go into the array handed to setExtraItems as they stand.
      list.add(null);
      // defaultName starts as the user holding the type's main role. A controlling user switches
      // it to the black player, or to the white player when the black player is the current user.
      // When both give null it falls back to the current user's own name.
      Author mainUser = this.game.getUser(this.game.type.mainRole);
      this.defaultName = mainUser == null ? null : mainUser.name;
      if(this.game.type.canControl(this.game.getMyRole())) {
         this.tagItem = new JMenuItem(Strings.get(-903340587));
         this.tagItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
         this.tagItem.addActionListener(this);
         list.add(this.tagItem);
         Author author = this.game.getUser(Mode.BLACK);
         if(author == this.session.getCurrentUser()) {
            author = this.game.getUser(Mode.WHITE);
         }

         if(author != null) {
            this.defaultName = author.name;
         }
      }

      if(this.defaultName == null) {
         this.defaultName = this.session.getCurrentUser().name;
      }

      this.openItem = new JMenuItem(Strings.format(-903340716, this.defaultName));
      // The choice item is added only when the type is exactly REVIEW and the user's role controls
      // the game.
      if(this.game.type == GameType.REVIEW && this.game.type.canControl(this.game.getMyRole())) {
         this.choiceItem = new JMenuItem(Strings.get(-903340619));
         this.choiceItem.addActionListener(this);
         list.add(this.choiceItem);
      }

      this.openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
      this.openItem.addActionListener(this);
      // openItem stays disabled until addUser or updateAuthor finds that the default author is
      // present.
      this.openItem.setEnabled(false);
      list.add(this.openItem);
      if(this.game.type.canControl(this.game.getMyRole())) {
         list.add(this.settingsItem);
         list.add(null);
         this.toggleItem = new JCheckBoxMenuItem(Strings.get(-903340514), false);
         this.toggleItem.addActionListener(this);
         this.toggleItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
         list.add(this.toggleItem);
      }

      this.modeMenu.setExtraItems((JComponent[])list.toArray(new JComponent[0]));
      // The menu is built before the enabled states are refreshed and tool 0 is selected, because
      // refreshMenuEnabled reads the tool buttons.
      this.modeMenu.build();
      this.refreshMenuEnabled();
      this.selectItem.setEnabled(this.game.type.canControl(this.game.getMyRole()));
      this.modeMenu.selectTool(0);
   }

   public void refreshMenuEnabled() {
      // Requires modeMenu to be set, because the loop reads its tool buttons 0 to 7; in the shown
      // code it is called only from buildMenu and from updateAuthor inside a modeMenu null check.
      // markItem and applyModeItem are created together, so one null check covers both.
      boolean ed = this.isEditMode();
      if(this.markItem != null) {
         this.markItem.setEnabled(ed);
         this.applyModeItem.setEnabled(ed);
      }

      if(this.choiceItem != null) {
         // The choice item is disabled only when scoring is under way and the game is also over.
         this.choiceItem.setEnabled(this.modeMenu != null && (!this.getBoard().isScoring() || !this.game.isOver()));
      }

      for(int i = 7; i >= 0; --i) {
         this.modeMenu.getToolButton(i).setEnabled(ed);
      }

      MainFrame mf = this.getBoardDisplay();
      if(mf != null && mf instanceof EditBoardView) {
         ((EditBoardView)mf).setEditable(this.isEditMode());
      }

   }

   private void handleToolEvent(Event event) {
      // Code 0 with tool 2 selected applies the tool at PASS. With no batch open, the tool's edits
      // are collected and sent as one batch; inside an open batch they are simply appended. Any
      // other tool only sets pendingRefresh.
      switch(event.code) {
      case 0:
         if(this.modeMenu.getSelectedTool() == 2) {
            if(this.pendingActions == null) {
               this.pendingActions = new ArrayList();
               this.modeMenu.applyTool(BoardPoint.PASS, false);
               this.game.sendActions(this.pendingActions);
               this.pendingActions = null;
            } else {
               this.modeMenu.applyTool(BoardPoint.PASS, false);
            }
         } else {
            this.pendingRefresh = true;
         }
      default:
      }
   }

   public void selectNode(GameNode dest) {
      // Does nothing without a tree, or when dest is already current. A user who may edit
      // navigates locally: capturing is switched on and dest made current only when dest differs
      // from the game's current node and has children; otherwise only capturing is switched off.
      // In edit mode a type-7 TreeAction for dest is sent, or appended to the open batch. Anyone
      // else changes nothing.
      if(this.game.getTree() != null) {
         if(dest == this.treeView.getCurrent()) {
            return;
         }

         if(this.canEdit()) {
            if(dest.id != this.game.getTree().getCurrent().id && dest.childCount() != 0) {
               this.treeView.setCapturing(true);
               this.treeView.setCurrent(dest);
            } else {
               this.treeView.setCapturing(false);
            }
         } else if(this.isEditMode()) {
            ArrayList actions = this.pendingActions == null?new ArrayList():this.pendingActions;
            actions.add(new TreeAction(dest.id, 7));
            if(this.pendingActions == null) {
               this.game.sendActions(actions);
            }
         }

      }
   }

   public void attachBoard(BoardPanel display, EditorHost host) {
      // Creates the updater that initialize and refreshGameTree rely on, and gives it the clock
      // labels of player panels 0 and 1.
      this.updater = new GameUpdater(this.game, display, host);
      this.updater.setClockLabel(0, this.getPlayerPanel(0).getClockLabel());
      this.updater.setClockLabel(1, this.getPlayerPanel(1).getClockLabel());
   }

   public void handleGameEvent(Event event) {
      // Maps game event codes to window updates; codes that are not listed are ignored.
      switch(event.code) {
      case 12:
      case 13:
      case 14:
         ItemAction.createDialogFor(event, this);
         break;
      case 15:
         // Only event 15 from the announced follow-up game counts. gameListener is removed from
         // that game before the new window's initialize registers its own. The parent chain is
         // walked up to an AppWindow; when none is found the method returns and the new window is
         // never shown.
         if(event.source == this.pendingGame) {
            GameWindow win = new GameWindow(this.session, this.pendingGame, this.frame);
            this.pendingGame.removeListener(this.gameListener);
            win.initialize();
            Container cont;
            for(cont = this; !(cont instanceof AppWindow); cont = cont.getParent()) {
               if(cont == null) {
                  return;
               }
            }

            ((AppWindow)cont).replacePanel(this, win);
         }
         break;
      case 16:
         this.selectView(2);
         break;
      case 19:
         this.addUser((Author)event.value);
         break;
      case 20:
         this.removeUser((Author)event.value);
         break;
      case 27:
         this.chatPanel.addMessage(Strings.get(-903340609) + '\n', 2, this.chatPanel.currentStamp());
         break;
      case 28:
         JFrame ancestor = (JFrame)this.getTopLevelAncestor();
         if(ancestor != null) {
            ancestor.toFront();
         }
         break;
      case 39:
         this.updateTitle();
         break;
      case 40:
         this.refreshState();
         break;
      case 60:
         // The second assignment item is enabled whenever the sync mode is not 0, and the chat
         // message key is offset by the sync mode.
         this.altSelectItem.setEnabled(this.game.getSyncMode() != 0);
         if(this.toggleItem != null) {
            this.toggleItem.setSelected(((Integer)event.value).intValue() != 0);
         }

         this.chatPanel.addMessage(Strings.get(711957008 + this.game.getSyncMode()) + '\n', 2, this.chatPanel.currentStamp());
         if(this.game.type.canControl(this.game.getMyRole())) {
            // For controlling users, value 2 moves layoutPanel into a SplitContainer wrapper, and
            // any other value puts it back in the side panel with its border. invalidate plus
            // addInvalidComponent makes Swing lay the panel out again.
            if(((Integer)event.value).intValue() == 2) {
               if(this.layoutPanel.getParent() == this.getSidePanel()) {
                  this.layoutPanel.setBorder(null);
                  this.getSidePanel().removeAll();
                  this.getSidePanel().add(SplitContainer.wrap(this.session, this.layoutPanel, this.game));
                  this.invalidate();
                  RepaintManager.currentManager(this).addInvalidComponent(this);
               }
            } else if(this.layoutPanel.getParent() != this.getSidePanel()) {
               this.getSidePanel().removeAll();
               this.getSidePanel().add(this.layoutPanel);
               this.layoutPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
               this.invalidate();
               RepaintManager.currentManager(this).addInvalidComponent(this);
            }
         }
         break;
      case 61:
         // Each choice event raises choiceStep before the test; starting from 0, the third event
         // reaches 3 and the dialog gets its third button. A step of -1 shows nothing.
         if(this.choiceStep >= 0) {
            FieldKey lookup = (FieldKey)event.value;
            this.showChoiceDialog(lookup, ++this.choiceStep >= 3);
         }
         break;
      case 62:
         this.pendingGame = (ComplexRecord)event.value;
         this.pendingGame.addListener(this.gameListener);
         break;
      case 63:
         FieldKey role = this.game.getMyRole();
         // The notice goes only to users without a role or with a non-playing role.
         if(role != null && this.game.type.isPlayer(role)) {
            break;
         }

         new ActionRequest(Strings.get(-903340709), Strings.get(-903340656), 1, this);
         break;
      case 64:
         new ErrorDialog(Strings.format(-903340664, event.value));
         break;
      case 65:
         this.showScoreDialog(((Short)event.value).shortValue());
         break;
      case 66:
         new ErrorDialog(Strings.format(-903340658, event.value));
         break;
      case 67:
         if(this.game.type.isFree() && this.game.type.isPlayer(this.game.getMyRole())) {
            new ActionRequest(Strings.get(-903340709), Strings.get(-903340701), 1, this);
         }
         break;
      case 68:
         if(!this.game.type.isFree()) {
            new NoticeDialog((JFrame)this.getTopLevelAncestor(), (Integer)event.value);
         }
         break;
      case 97:
         ItemAction.createDialog(Strings.get(2031923640), 13, this);
         break;
      default:
      }

   }

   private void showScoreDialog(short result) {
      // The sign of result picks the winner: positive means white, and zero or negative means
      // black. Each side's text gets its colour and player name, and rengo adds the partner's
      // name. A result with no special key, for example 13, gives an HTML summary with 6.5 points
      // for white and both side breakdowns from describeSide.
      Object[] params = new Object[2];
      Mode winnerMode = result > 0?Mode.WHITE:Mode.BLACK;
      Mode loserMode = Mode.opposite(winnerMode);
      if(this.game.type == GameType.RENGO) {
         params[0] = Strings.formatArgs(-809883772, new Object[]{new Integer(winnerMode.color), this.game.getUser(winnerMode).name, this.game.getUser(winnerMode == Mode.BLACK?Mode.BLACK_PARTNER:Mode.WHITE_PARTNER).name});
         params[1] = Strings.formatArgs(-809883772, new Object[]{new Integer(loserMode.color), this.game.getUser(loserMode).name, this.game.getUser(loserMode == Mode.BLACK?Mode.BLACK_PARTNER:Mode.WHITE_PARTNER).name});
      } else {
         params[0] = Strings.formatArgs(-809883773, new Object[]{new Integer(winnerMode.color), this.game.getUser(winnerMode).name});
         params[1] = Strings.formatArgs(-809883773, new Object[]{new Integer(loserMode.color), this.game.getUser(loserMode).name});
      }

      int key = 0;
      switch(result) {
      case -16388:
      case -16385:
      case 16385:
      case 16388:
         key = 2031923673;
         break;
      case -16384:
      case 16384:
         key = 2031923654;
         break;
      case 16386:
         key = 2031923666;
         break;
      case 16389:
         // This value is refused, and the exception carries it in hexadecimal.
         throw new IllegalArgumentException(Integer.toString(result, 16));
      }

      String msg;
      if(key == 0) {
         StringBuffer sb = new StringBuffer("<html>");
         sb.append(Strings.format(-903340727, this.getTitle())).append("<br>&nbsp;&nbsp;").append(this.describeSide(1)).append("<br>&nbsp;&nbsp;").append(this.describeSide(0)).append("<br>").append(Strings.formatArgs(result == 0?-903340611:-903340610, new Object[]{params[0], new Float(Math.abs(result) * 0.5F), new Integer(Plurals.formIndex(Math.abs(result) * 0.5, Locale.getDefault()))})).append("</html>");
         msg = sb.toString();
         new ActionRequest(Strings.get(-903340709), new JLabel(msg), 1, this);
      } else {
         msg = Strings.formatArgs(key, params);
         new ActionRequest(Strings.get(-903340709), msg, 1, this);
      }

   }

   private String describeSide(int side) {
      // Builds one side's score line from nine slots. Slot 1 holds passes, territory rules put
      // captures in slot 2, other rules put stones in slot 3 and half the leftover points in slot
      // 4, side 1 gets handicap terms in slots 5 and 6 and komi in slot 7, and slot 8 is the side.
      // Slot 0 is slot 7 plus slots 1 to 5. For example, on a 9 by 9 board with captures of 2 and
      // 1, stones of 40 and 38 and passes of 1 and 0, slot 4 is (81 + 3 - 79) * 0.5 = 2.5.
      float[] scores = new float[9];
      Board board = this.game.getBoard();
      GameNode root = this.game.getTree().getCurrent();
      int[] stones = new int[3];
      int[] passes = new int[2];
      int[] captures = new int[2];
      Iterator moves = board.points();

      while(moves.hasNext()) {
         // The colour value indexes the three-slot counter directly, so getColor must return 0, 1
         // or 2.
         ++stones[board.getColor((BoardPoint)moves.next())];
      }

      Iterator i = root.attributes();

      while(i.hasNext()) {
         Attribute prop = (Attribute)i.next();
         switch(prop.type) {
         case 22:
            // Attributes of type 22 are counted per argument, and type 23 per colour of their
            // point; colours of 2 or above are skipped.
            ++passes[prop.getArgument()];
            break;
         case 23:
            int color = board.getColor(prop.getPoint());
            if(color < 2) {
               ++captures[color];
            }
         }
      }

      Rules rules = board.getRules();
      scores[1] = passes[side];
      if(rules.usesTerritory()) {
         scores[2] = board.getCaptures(side) + captures[ColorUtil.opposite(side)];
      } else {
         scores[3] = stones[side] - captures[side];
         scores[4] = (board.size * board.size + captures[0] + captures[1] - (stones[0] + stones[1] + passes[0] + passes[1])) * 0.5F;
      }

      if(side == 1) {
         scores[5] = rules.getHandicapBonus();
         scores[6] = -rules.getHandicapBonus();
         scores[7] = rules.getKomi();
      }

      scores[0] = scores[7];

      for(int n = 1; n < 6; ++n) {
         scores[0] += scores[n];
      }

      scores[8] = side;
      Object[] params = new Object[18];

      // Each slot is passed twice: as a Float in the first nine parameters and as a plural form
      // index in the last nine.
      for(int slot = 0; slot < 9; ++slot) {
         params[slot] = new Float(scores[slot]);
         params[slot + 9] = new Integer(Plurals.formIndex(scores[slot], Locale.getDefault()));
      }

      return Strings.formatArgs(2031923677, params);
   }

   public void updateMenus() {
      // finished holds for a non-review game, not yet over, in which the user has a role; saving
      // and export are then disabled.
      boolean finished = !this.game.type.isReview() && this.game.getMyRole() != null && !this.game.isOver();
      if(this.extraMenuItem != null) {
         this.extraMenuItem.setEnabled(SaveSupport.canSave(this.getBoard()) && !finished);
         this.exportItem.setEnabled(!finished);
      }

      this.reloadItem.setEnabled(this.game.isOver() && this.game.getMyRole() != null && !this.game.type.isReview());
      this.actionItem.setEnabled(Strings.isAdvancedMode());
      this.detailsItem.setEnabled(this.game.isPublic() && this.session.sessionFor(this.game) != null && !this.session.sessionFor(this.game).isClosed() && this.game.hasUser(this.session.getCurrentUser()));
      this.sortedMenu.setEnabled(!this.game.type.isPlayer(this.game.getMyRole()) && !this.game.isOver());
      // The time items need a game that is not free and not over, and a role whose colour is not
      // -1.
      boolean timeLimited = !this.game.type.isFree() && this.game.getMyRole() != null && this.game.getMyRole().color != -1 && !this.game.isOver();
      this.oneMinuteItem.setEnabled(timeLimited);
      this.fiveMinuteItem.setEnabled(timeLimited);
   }

   public PlayerDisplay createPlayerDisplay(int color, String playerName, int count) {
      // Without a clock for this colour, the settings' default clock is used.
      TimedClock clock = this.game.getClock(Mode.forColor(color));
      if(clock == null) {
         clock = this.game.getSettings().getDefaultClock();
      }

      PlayerInfoPanel result = new PlayerInfoPanel(color, this.getBoard(), clock, playerName, count);
      result.setReviewMode(this.game.type.isReview());
      Author author = this.game.getUser(Mode.forColor(color));
      // Colour 1 falls back to the FALLBACK_WHITE user when no user has the white role.
      if(color == 1 && author == null) {
         author = this.game.getUser(Mode.FALLBACK_WHITE);
      }

      if(author != null && author.isRegistered()) {
         // A registered user is attached to the panel unless the colour is 0 and the user is the
         // one returned for BLACK.
         if(color != 0 || author != this.game.getUser(Mode.BLACK)) {
            result.setUser(author, ItemAction.findIn(this.session));
         }
      }

      return result;
   }

   public ComplexRecord getGame() {
      return this.game;
   }

   public void appendPoint(BoardPoint point) {
      // Adds the point's coordinate, formatted for the board size, plus a space, so several clicks
      // build a space-separated list in the chat input.
      ActionTextField field = this.chatPanel.getInputField();
      field.setText(field.getText() + point.format(this.getBoard().size) + ' ');
   }

   @Override
   public String getHelpPage() {
      return "gameWin.html";
   }

   @Override
   public boolean canEdit() {
      return !this.game.type.isReview() && !this.game.type.isPlayer(this.game.getMyRole());
   }

   @Override
   public MainFrame createBoardDisplay() {
      BoardDisplayBase result;
      if(this.game.type.isReview()) {
         EditBoardView guiSetup = new EditBoardView(this.getBoardSource(), this, this, false);
         guiSetup.setEditable(this.isEditMode());
         result = guiSetup;
      } else {
         result = new PlayBoardView(this.game, this.getBoard().getRules(), this.treeView, this);
      }

      return result;
   }

   public void addToolbarButtons(ArrayList list) {
      // Creates the pass and end buttons that updatePassButton and updateEndButton use. The list
      // order is back, forward, mode, pass, end and close, followed by the ad panel when one
      // exists.
      this.passButton = new JButton(Strings.get(-1337055794));
      this.passButton.addActionListener(this);
      this.endButton = new JButton(Strings.get(-903340623));
      this.endButton.addActionListener(this);
      this.adPanel = AdPanel.create(this.session, this.game);
      list.add(backButton);
      list.add(forwardButton);
      list.add(this.getBoardControl().modeButton);
      list.add(this.passButton);
      list.add(this.endButton);
      list.add(closeButton);
      if(this.adPanel != null) {
         list.add(this.adPanel);
      }

      super.addToolbarButtons(list);
   }

   private void createMenuItems() {
      // In advanced mode the file menu also gets the inherited extra item and the export item;
      // otherwise exportItem is not created.
      boolean extendedMenu = Strings.isAdvancedMode();
      ArrayList fileMenu = new ArrayList();
      fileMenu.add(infoItem);
      if(extendedMenu) {
         fileMenu.add(extraMenuItem);
      }

      fileMenu.add(null);
      this.reloadItem = new JMenuItem(Strings.get(-903340757));
      this.reloadItem.addActionListener(this);
      fileMenu.add(this.reloadItem);
      this.actionItem = new JMenuItem(Strings.get(-903340612));
      this.actionItem.addActionListener(this);
      fileMenu.add(this.actionItem);
      this.detailsItem = new JMenuItem(Strings.get(-903340704));
      this.detailsItem.addActionListener(this);
      fileMenu.add(this.detailsItem);
      if(extendedMenu) {
         this.exportItem = new JMenuItem(Strings.get(-903340570));
         this.exportItem.addActionListener(this);
         fileMenu.add(this.exportItem);
      }

      // Choosing a session from this menu opens the game in that session through openIn.
      this.sortedMenu = new SortedMenu(Strings.get(-903340550), this.session, -5, new BoardListener() {
         @Override
         public void onEvent(Event event) {
            GameWindow.this.openIn((Session)event.source);
         }
      }, 0, null);
      fileMenu.add(this.sortedMenu);
      fileMenu.add(null);
      this.oneMinuteItem = new JMenuItem(Strings.get(-903340814));
      this.oneMinuteItem.addActionListener(this);
      fileMenu.add(this.oneMinuteItem);
      this.fiveMinuteItem = new JMenuItem(Strings.get(-903340813));
      this.fiveMinuteItem.addActionListener(this);
      fileMenu.add(this.fiveMinuteItem);
      this.setFileMenu((JMenuItem[])fileMenu.toArray(new JMenuItem[0]));
   }

   public void addProperty(GameNode parent, Attribute newProp) {
      // Types 14 and 17 may start a new node. A missing parent becomes the current node. A new
      // node is needed for type 14, at the root, under a parent with children, or under a parent
      // that already has a type-14 attribute. It is made by a goto to the parent with {-1, -1}
      // followed by a type-7 action, and the property then targets id -1 after the pending marks
      // are cleared. Property additions use action type 0 and are sent at once unless a batch is
      // open.
      ArrayList actions = this.pendingActions == null?new ArrayList():this.pendingActions;
      if(newProp.type == 14 || newProp.type == 17) {
         if(parent == null) {
            parent = this.treeView.getCurrent();
         }

         // Setup properties on a node that already has children start a new node.
         if(newProp.type == 14 || parent == this.treeView.root || parent.childCount() > 0 || parent.getAttribute(14) != null) {
            actions.add(new TreeAction(parent == null?-1:parent.id, 5, new int[]{-1, -1}));
            actions.add(new TreeAction(-1, 7));
            parent = null;
            this.game.getPendingMarks().clear();
         }
      }

      actions.add(new TreeAction(parent == null?-1:parent.id, 0, newProp));
      if(this.pendingActions == null) {
         this.game.sendActions(actions);
      }

   }

   public void removeProperty(GameNode node, Attribute prop) {
      // Sends a type-1 action for the property, with -1 standing for a null node, or appends it to
      // the open batch.
      ArrayList actions = this.pendingActions == null?new ArrayList():this.pendingActions;
      actions.add(new TreeAction(node == null?-1:node.id, 1, prop));
      if(this.pendingActions == null) {
         this.game.sendActions(actions);
      }

   }

   public void gotoNode(GameNode node, boolean selectStage) {
      // Sends a type-5 goto with {-1, -1}, followed by a type-7 action when selectStage is set,
      // either at once or into the open batch.
      ArrayList actions = this.pendingActions == null?new ArrayList():this.pendingActions;
      actions.add(new TreeAction(node == null?-1:node.id, 5, new int[]{-1, -1}));
      if(selectStage) {
         actions.add(new TreeAction(-1, 7));
      }

      if(this.pendingActions == null) {
         this.game.sendActions(actions);
      }

   }

   @Override
   public String getTitle() {
      if(this.game != null && (this.game.type == GameType.TEACHING || this.game.type == GameType.DEMONSTRATION || this.game.type == GameType.RENGO || this.game.type == GameType.RENGO_REVIEW)) {
         return getGameTitle(this.game);
      } else {
         return super.getTitle();
      }
   }

   public static String getGameTitle(ComplexRecord game) {
      // With no name the roster's description is used, and with no user in the main role just the
      // name. Otherwise the user is shown by display name when ranked with a rank value other than
      // 0, and by plain name otherwise.
      String gameName = game.getName();
      if(gameName == null) {
         return game.getRoster().describe(LocalizedBase.getInstance());
      }

      Author black = game.getUser(game.type.mainRole);
      if(black == null) {
         return gameName;
      }

      String playerName = black.isRanked() && black.getRankValue() != 0?black.getDisplayName(LocalizedBase.getInstance()):black.name;
      return Strings.formatArgs(-809883782, new Object[]{playerName, gameName});
   }

   @Override
   public String getStatusText() {
      // While scoring, or after the game ends, and with no editor: a finished game shows its
      // result. A playing user sees whether they have accepted, whether the opponent has, or
      // neither.
      if(this.game != null && (this.getBoard().isScoring() || this.game.isOver()) && this.game.getUserFor(Rank.EDITOR) == null) {
         if(this.game.isOver()) {
            return Strings.format(-903340720, LocalizedBase.getInstance().formatResult(this.game.getResult()));
         }

         if(this.game.getMyRole() != null && this.game.getMyRole().color != -1) {
            if(this.game.hasAccepted(this.game.getMyRole().color)) {
               return Strings.get(-903340549);
            }

            if(this.game.hasAccepted(ColorUtil.opposite(this.game.getMyRole().color))) {
               return Strings.get(-903340645);
            }

            return Strings.get(-903340624);
         }

         return Strings.get(-903340624);
      } else {
         if(this.game != null && (this.game.type == GameType.RENGO || this.game.type == GameType.RENGO_REVIEW)) {
            Author player;
            if(this.game.type == GameType.RENGO) {
               player = this.game.getUserFor(Rank.PLAYER);
            } else {
               // Work out whose seat is to move from the move number and handicap.
               int seat = this.getBoard().getMoveNumber();
               Rules rules = this.getBoard().getRules();
               if(rules.hasFreeHandicap()) {
                  if(rules.getHandicap() > 0) {
                     ++seat;
                  }
               } else if(seat <= rules.getHandicap()) {
                  seat *= 2;
               } else if(rules.getHandicap() > 0) {
                  // Subtraction binds tighter than the bitwise AND, so this is (seat - (handicap -
                  // 1)) & 3.
                  seat = seat - (rules.getHandicap() - 1) & 3;
                  if(seat == 0 || seat == 2 && (rules.getHandicap() & 1) == 0) {
                     seat ^= 2;
                  }
               }

               Mode seatMode = null;
               switch(seat & 3) {
               case 0:
                  seatMode = Mode.WHITE;
                  break;
               case 1:
                  seatMode = Mode.BLACK;
                  break;
               case 2:
                  seatMode = Mode.WHITE_PARTNER;
                  break;
               case 3:
                  seatMode = Mode.BLACK_PARTNER;
                  break;
               default:
                  break;
               }

               player = this.game.getRoster().findUser(seatMode);
            }

            if(player != null) {
               return Strings.formatArgs(-809883777, new Object[]{new Integer(this.getBoard().getMoveNumber()), this.getBoard().getLastMove(), new Integer(this.getBoard().getTurn()), player.name});
            }
         } else if(this.game != null && this.game.type == GameType.RENGO_REVIEW) {
            ;
         }

         return super.getStatusText();
      }
   }

   public boolean isWaitingForOpponent() {
      // True while scoring is still open and the opponent has accepted but the user, who plays a
      // colour of 0 or above, has not.
      return this.game != null && this.getBoard().isScoring() && !this.game.isOver() && this.game.getMyRole() != null && this.game.getMyRole().color >= 0 && this.game.hasAccepted(ColorUtil.opposite(this.game.getMyRole().color)) && !this.game.hasAccepted(this.game.getMyRole().color);
   }

   public void updateEndButton() {
      // Enabled only for users with a role in an unfinished game that can be adjourned and has no
      // editor. For reviews this also builds the edit menu, which happens only on the first call.
      this.endButton.setEnabled(!this.game.isOver() && this.game.type.canAdjourn() && this.game.getMyRole() != null && this.game.getUserFor(Rank.EDITOR) == null);
      this.updatePassButton();
      if(this.game.type.isReview()) {
         this.buildMenu();
      }

   }

   public void updatePassButton() {
      // A user with the player rank may pass while scoring, or in a game that is not free when
      // isTurnOf accepts the side to move. Anyone else needs one of the four colour roles, with
      // isTurnOf accepting its colour, no editor, an unfinished game, and either scoring or a game
      // that is not free.
      boolean allowPass = false;
      if(this.game.getRank() == Rank.PLAYER) {
         allowPass = this.getBoard().isScoring() || !this.game.type.isFree() && this.getBoard().isTurnOf(this.getBoard().getTurn());
      } else {
         FieldKey mode = this.game.getMyRole();
         allowPass = !this.game.isOver() && this.game.getUserFor(Rank.EDITOR) == null && (mode == Mode.WHITE || mode == Mode.WHITE_PARTNER || mode == Mode.BLACK || mode == Mode.BLACK_PARTNER) && this.getBoard().isTurnOf(mode.color) && (this.getBoard().isScoring() || !this.game.type.isFree());
      }

      this.passButton.setEnabled(allowPass);
   }

   @Override
   public void removeNotify() {
      toolbarButtons.remove(this.toolbarButton);
      this.game.removeListener(this.gameListener);
      this.getBoard().removeListener(this.stateListener);
      super.removeNotify();
   }

   public void addUser(Author author) {
      // openItem is re-evaluated only when the joining user is the default author.
      this.playerList.addUser(author);
      if(this.openItem != null && author.name.equals(this.defaultName)) {
         this.openItem.setEnabled(this.isDefaultAuthorAvailable());
      }

      FieldKey role = this.game.getRole(author.name);
      // A playing opponent joining an unfinished game that is not free, while the user also plays,
      // opens a dialog kept in pendingDialog. A user joining with the control role gets a
      // one-button notice instead.
      if(role != null && !this.game.type.isFree() && this.game.type.isPlayer(role) && role.color != -1 && this.game.type.isPlayer(this.game.getMyRole()) && !this.session.getCurrentUser().equals(author) && !this.game.isOver()) {
         this.pendingDialog = new ActionRequest(Strings.get(-903340547), Strings.format(-903340652, author.name), 2, this);
      } else if(this.game.getRoleOf(author) == FieldKey.CONTROL) {
         new ActionRequest(Strings.get(-903340709), Strings.get(-903340620), 1, this);
      }

   }

   public void removeUser(Author author) {
      if(this.openItem != null && author.name.equals(this.defaultName)) {
         this.openItem.setEnabled(this.isDefaultAuthorAvailable());
      }

      this.game.getRole(author.name);
      this.playerList.removeUser(author);
   }

   public void refreshGameTree() {
      // The mode button text depends on the scorer rank; refreshState sets it the same way.
      this.getBoardControl().setEnabled(true);
      this.getBoardControl().modeButton.setText(this.game.getRank() == Rank.SCORER?Strings.get(-903340760):Strings.get(-1337055796));
      GameNode current = this.treeView.root;

      // This walks the main path from the root down to the current node. It relies on the current
      // node being reachable through getActiveChild, otherwise the loop runs past the end.
      while(true) {
         Attribute textProp = current.getAttribute(24);
         boolean lastFlag = current == this.treeView.getCurrent();
         if(textProp != null) {
            // The current node's comment is stamped with the chat's current stamp, and earlier
            // comments with their own node stamps.
            this.chatPanel.addComment(textProp.getText(), lastFlag?this.chatPanel.currentStamp():current.getStamp());
         }

         if(lastFlag) {
            break;
         }

         current = current.getActiveChild();
      }

      // Actions handed over through FIRST_LOCK are replayed without their transient property
      // additions. The updater is then marked ready through session.schedule rather than right
      // away; without a handover it is marked ready at once.
      final EditorHost host = (EditorHost)this.session.games.remove(FIRST_LOCK);
      if(host == null) {
         this.updater.setReady(true);
      } else {
         ArrayList actions = host.getActions();
         Iterator iterator = actions.iterator();

         while(iterator.hasNext()) {
            TreeAction action = (TreeAction)iterator.next();
            if(action.actionType == 0 && ((Attribute)action.payload).isTransient()) {
               iterator.remove();
            }
         }

         this.game.sendActions(actions);
         this.session.schedule(new Runnable() {
            @Override
            public void run() {
               GameWindow.this.updater.setReady(true);
            }
         });
      }

   }

   private void updateAuthor(Author editor) {
      // The label is refreshed on every call; everything after the early return runs only when the
      // editor changes.
      this.updateLabel(editor);
      if(this.activeAuthor == editor) {
         return;
      }
      this.activeAuthor = editor;
      boolean ed = this.isEditMode();
      boolean canEdit = this.game.type.canControl(this.game.getMyRole());
      if(this.modeMenu != null) {
         this.refreshMenuEnabled();
         // An editor without a tool gets tool 2 while scoring and tool 0 otherwise. A non-editor,
         // except the secondary editor, loses the selected tool, and the choice item is set to
         // selected.
         if(ed) {
            if(this.modeMenu.getSelectedTool() == -1) {
               this.modeMenu.selectTool(this.getBoard().isScoring()?2:0);
            }
         } else if(this.modeMenu.getSelectedTool() != -1 && this.game.getRank() != Rank.SECONDARY_EDITOR) {
            this.modeMenu.selectTool(-1);
            if(this.choiceItem != null) {
               this.choiceItem.setSelected(true);
            }
         }

         this.refreshMenuEnabled();
      }

      // While someone else edits, a controlling user's default author follows that editor, and the
      // openItem text is updated to match.
      if(editor != null && !ed && canEdit) {
         this.defaultName = editor.name;
         if(this.openItem != null) {
            this.openItem.setText(Strings.format(-903340716, this.defaultName));
         }
      }

      if(this.openItem != null && this.game.isActive() && this.defaultName != null) {
         this.openItem.setEnabled(this.isDefaultAuthorAvailable());
      }

      // Without the edit menu, or outside edit mode, clicks go back to defaultFilter.
      if(this.modeMenu == null || !ed) {
         this.getBoardControl().setController(this.defaultFilter);
         this.getBoardControl().setEnabled(true);
      }

      this.setEditable(ed || this.canEdit() && editor == null);
   }

   private void showChoiceDialog(FieldKey player, boolean finalChoice) {
      // Only one choice dialog is shown at a time. The final choice adds a third button, which
      // sets choiceStep to -1.
      if(!this.choicePanel.isOpen()) {
         String[] acts = new String[finalChoice?3:2];
         acts[0] = Strings.get(1436228518);
         acts[1] = Strings.get(1436228522);
         if(finalChoice) {
            acts[2] = Strings.get(-809883749);
         }

         this.choicePanel.show(new ActionRequest(Strings.get(-903340561), Strings.format(-903340578, this.game.getUser(player).name), 3, this, acts, this));
         this.updater.trackDialog(this.choicePanel.getDialog());
      }
   }

   @Override
   public void layoutPanels(boolean showExtra) {
      super.layoutPanels(showExtra);
      if(this.layoutPanel == null) {
         this.layoutPanel = new JPanel();
         this.layoutPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         this.getSidePanel().add(this.layoutPanel);
      }

      this.layoutPanel.removeAll();
      this.layoutPanel.setLayout(new ConstraintLayout());
      if(showExtra) {
         this.layoutPanel.add("xGrow=t,yGrow=t" + (this.toolbarButton == null?"":",xSpan=2"), this.chatPanel);
      } else {
         this.layoutPanel.add("xGrow=t,yGrow=t", this.chatPanel);
         this.layoutPanel.add("xGrow=f" + (this.toolbarButton == null?",ySpan=2":""), this.playerList);
      }

      this.layoutPanel.add("x=0,xGrow=t,yGrow=f,xSpan=1,ySpan=1", this.chatPanel.getInputField());
      if(this.toolbarButton != null) {
         this.layoutPanel.add("xGrow=f", this.toolbarButton);
      }

   }

   @Override
   public void addButtons(JPanel panel, ArrayList buttonList, boolean special) {
      super.addButtons(panel, buttonList, false);
      if(special) {
         panel.add("x=1,y=0,xGrow=f,ySpan=" + buttonList.size(), this.playerList);
      }

   }

   @Override
   public boolean applyColor(int pass) {
      if(this.getBoard().isScoring()) {
         return false;
      } else {
         Attribute chance = new Attribute(26, pass);
         GameNode leaf = this.treeView.getCurrent();
         if(leaf.getAttribute(26) == null && leaf.contains(chance)) {
            this.getBoard().playPass(pass);
         } else {
            this.applyProperty(new Attribute(26, pass));
         }

         return true;
      }
   }

   public void setAfterMove(boolean afterMove) {
   }

   @Override
   public void onBoardEvent(Event event) {
      if(event.code == 7 && this.echoedNodes != null) {
         GameNode selNode = this.treeView.getCurrent();
         if(this.echoedNodes.add(selNode.id)) {
            Attribute textProp = selNode.getAttribute(24);
            if(textProp != null) {
               this.chatPanel.addMessage(textProp.getText(), 2, this.chatPanel.currentStamp());
            }
         }
      }

      super.onBoardEvent(event);
   }

   private void refreshState() {
      // Syncs the window with the game state. The scorer warning is shown at most once. When there
      // is no editor, the label shows the player-rank user, unless the game is rengo or that user
      // is the one for the colour to move; null clears the label.
      this.getBoardControl().modeButton.setText(this.game.getRank() == Rank.SCORER?Strings.get(-903340760):Strings.get(-1337055796));
      if(this.game.getRank() == Rank.SCORER && !this.warned) {
         this.warned = true;
         new ActionRequest(Strings.get(-903340709), Strings.get(-809883774), 1, this);
      }

      this.updateEndButton();
      this.getBoardControl().refresh();
      this.updatePlayers();
      this.updateTitle();
      Author editor = this.game.getUserFor(Rank.EDITOR);
      this.updateAuthor(editor);
      if(editor == null) {
         Author player = this.game.getUserFor(Rank.PLAYER);
         this.updateLabel(this.game.type != GameType.RENGO && player != this.game.getUser(Mode.forColor(this.getBoard().getTurn()))?player:null);
      }

      if(this.pendingDialog != null && this.game.isOver()) {
         this.pendingDialog.dispose();
         this.pendingDialog = null;
      }

   }

   private void openIn(Session session) {
      session.open(this.game);
   }

   private boolean isDefaultAuthorAvailable() {
      // Needs a non-null defaultName, and every shown caller checks or matches it first. True when
      // that user is in the game, is not the current user, and the current user either edits or
      // controls the game.
      return this.game.getUsers().containsKey(this.defaultName) && !this.defaultName.equals(this.session.getCurrentUser().name) && (this.isEditMode() || this.game.type.canControl(this.game.getMyRole()));
   }

   private void updateLabel(Author labelAuthor) {
      // The label is added to the info bar at "After" the first time an author is set and removed
      // again for null; text changes reuse the same label.
      if(this.labelAuthor == labelAuthor) {
         return;
      }
      this.labelAuthor = labelAuthor;
      if(labelAuthor == null) {
         if(this.playerLabel != null) {
            this.getInfoBar().remove(this.playerLabel);
            this.playerLabel = null;
         }
      } else {
         if(this.playerLabel == null) {
            this.playerLabel = new JLabel();
            this.getInfoBar().add("After", this.playerLabel);
         }

         this.playerLabel.setText("<html>" + Strings.get(-903340486) + "<br>" + labelAuthor.name + "</html>");
      }

   }

   public static boolean isBusy() {
      return busy;
   }

   /**
    * Returns the value it was given.
    */
   public static boolean setBusy(boolean value) {
      busy = value;
      return value;
   }

}
