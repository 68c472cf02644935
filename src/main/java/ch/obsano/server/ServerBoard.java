package ch.obsano.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Main window: shows connected devices and angles, starts or stops the socket server, and maps
 * each of eight gestures to up to three keys stored in config.properties.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ServerBoard extends JFrame 
{
	//the box where the Devices are showed
    private static JTable messagesTable;
    //the textfield where the message should be created
    private JTextField message;
    //the button which start or stop server
    private static JButton startServer;
    //the button which send message to the client(s)
    private JButton sendButton;
    //a scrollpane where the Devices are showed and to control the devices 
    private  JScrollPane scrollPane;
    //the label where the ip address of the server is showed
    private static  JLabel ipAddress;
    //the socket server
    private static ObsaNoServer mServer;
    //comboboxes to select key1, key2 and key3 as comboboxes
    public static JComboBox<ComboItem1>[] choice1;
    public static JComboBox<ComboItem2>[] choice2;
    public static JComboBox<ComboItem3>[] choice3;
    
	// Static because the static startServer() and its callback read and reset it along with the
	// button.
	private static boolean isRunning;
	
	private Properties properties;
	private Properties defaultProperties;
	//default input events in comboelemt1 (control,...)
	private int[] defaultKeys1 = { KeyEvent.VK_CONTROL, -1, -1, -1, KeyEvent.VK_CONTROL, -1, -1, -1};
	//default input events in comboelement2 (shift,...)
	private int[] defaultKeys2 = { -1, -1, -1, -1, -1, -1, -1, -1};
	//default input events in comboelement (left, right,...)
	private int[] defaultKeys3 = { KeyEvent.VK_L, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_L, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT};
	File defaultConfigFile;
	
	private File home;
	//The background color of the frame
	Color backgroundColor = new Color(61, 149, 255);
	
	private String test;
	
	//Construktor
	public ServerBoard(String homePath) {
		super("Magnefic Wand Server");
		//The frame can't be resize
		setResizable(false);
		//the server is not running
		isRunning = false;
		
		
		home = new File(homePath);
		// The directory must exist before writeDefaultKeyMap or the close handler write files into
		// it.
		home.mkdirs();
		
		//make an property file to save / load the key map
		defaultProperties = new Properties();

		properties = new Properties();		
		//make a config file
		File configFile = new File(home.getAbsolutePath() + "/config.properties");
	    defaultConfigFile = new File(home.getAbsolutePath() + "/defaultConfig.properties");	    
	    
	    //if there is no default config, then write a new default config
	    if(!defaultConfigFile.exists()){
			// Runs after properties is created: it fills properties with the defaults, so a loaded
			// config.properties only replaces the keys it contains.
			writeDefaultKeyMap();	    	
	    }

	    //if there is a config then load it, else the default config
		try {
			if( configFile.exists() || defaultConfigFile.exists() ){
	    		FileReader reader = new FileReader( configFile.exists() ? configFile : defaultConfigFile);
	    		properties.load (reader);  
	    		reader.close();
			}
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} 

			
			//the panel where the start button is in 
			JPanel panelFields = new JPanel();
			//layout for the field panel
			panelFields.setLayout(new BorderLayout(5, 5));
			panelFields.setBackground(backgroundColor);
				//the panel at the bottom where the other panels and the server panel is
				JPanel panelFields2 = new JPanel();
				panelFields2.setLayout(new BoxLayout(panelFields2, BoxLayout.X_AXIS));	            
				panelFields2.setBackground(backgroundColor);

				//the big panel at the right where the configuration is
				JPanel configurationPanel = new JPanel();
				configurationPanel.setLayout(new BorderLayout(5, 5));
					//the table with all labels and comboboxes
					JPanel keyControlPanel = new JPanel(new GridLayout(0,4, 32, 9));
					keyControlPanel.setBackground(backgroundColor);
					configurationPanel.add(keyControlPanel,BorderLayout.CENTER);
					configurationPanel.setBackground(backgroundColor);
		
					//the panel at the top where the default button is in 
					JPanel buttonHeadPanel = new JPanel();
					buttonHeadPanel.setBackground(backgroundColor);
						//the default button which changes the keys in the choice boxes to default
						JButton defaultKeyConfigurationButton  = new JButton("Default");
						// Reloads defaultConfig.properties into the same properties object, so its
						// defaults overwrite the current keys before the boxes are reset.
						defaultKeyConfigurationButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
						    		//if there is already a default config file load it
									if( defaultConfigFile.exists() ){
										//read the given config file
										try (FileReader reader = new FileReader( defaultConfigFile)) {
											properties.load(reader);
										} catch (FileNotFoundException e3) {
											e3.printStackTrace();
										} catch (IOException e2) {
											e2.printStackTrace();
										}

										//set all values back to default
										if( defaultConfigFile.exists() ){
											// 8 matches the length of every choice array and
											// default key array.
											for (int idxJcb = 0; idxJcb < 8; idxJcb++)
											{
												// Every Key1_0 to Key3_7 entry must be present and
												// numeric, or getNr throws; codes not in a list
												// select the empty entry.
												choice1[idxJcb].setSelectedIndex(ComboItem1.getNr(properties.getProperty("Key1_" + idxJcb)));
												choice2[idxJcb].setSelectedIndex(ComboItem2.getNr(properties.getProperty("Key2_" + idxJcb)));
												choice3[idxJcb].setSelectedIndex(ComboItem3.getNr(properties.getProperty("Key3_" + idxJcb)));
											}
										}
									}
							}
						});
						defaultKeyConfigurationButton.setPreferredSize(new Dimension(100,40));
						
						buttonHeadPanel.add(defaultKeyConfigurationButton );					

					configurationPanel.add(buttonHeadPanel,BorderLayout.PAGE_START);

					JPanel spaceRightPanel = new JPanel();
					spaceRightPanel.setBackground(backgroundColor);
					spaceRightPanel.setPreferredSize(new Dimension(20,100));
					configurationPanel.add(spaceRightPanel,BorderLayout.EAST);

					JPanel spaceBottomPanel = new JPanel();
					spaceBottomPanel.setBackground(backgroundColor);
					spaceBottomPanel.setPreferredSize(new Dimension(20,20));
					configurationPanel.add(spaceBottomPanel,BorderLayout.SOUTH);
					
			        String column[]={"Device","Angle"};         
			        String data[][]={ {"",""} };        
					
			        //the table where all the connected devices are in
			        messagesTable = new JTable();
			        messagesTable.setModel(new DefaultTableModel(data,column));
			        DefaultTableModel model = (DefaultTableModel) messagesTable.getModel();
			        //remove the placeholder row so the table starts empty
			        model.removeRow(0);
			        
			        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
			        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
			        //set th content of the row "angle" on the right
			        messagesTable.getColumnModel().getColumn(1).setCellRenderer(rightRenderer);
					
			        //a scrollpane with the table which scroll automatically to the bottom if a new object (device) has been added
					scrollPane = new JScrollPane( messagesTable);
					// Any change of the bar, including one by the user, sets it back to its
					// maximum so the last row stays in view.
					scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {  
						public void adjustmentValueChanged(AdjustmentEvent e) {  
							e.getAdjustable().setValue(e.getAdjustable().getMaximum());  
						}  
					});  

					scrollPane.setPreferredSize(new Dimension(250,500));

		            ipAddress = new JLabel();
					ipAddress.setSize(400,20);
					ipAddress.setVisible(true);
					// The trailing spaces widen the label's preferred size, which pack() uses,
					// leaving room for the address set when the server starts.
					ipAddress.setText("IP Adresse:                                                           ");            

					sendButton = new JButton("Send");
					sendButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e)
						{
							String messageText = message.getText();
							mServer.sendMessage(messageText);
							message.setText("");
						}
					});

					startServer = new JButton("Start");
		            startServer.setPreferredSize(new Dimension(100, 40));
		            startServer.addActionListener(new ActionListener() {
		            	public void actionPerformed(ActionEvent e) {
		            		// isRunning and the button label flip together; the callback in
		            		// startServer() resets both when a message fails.
		            		if(!isRunning){
		            			isRunning = true;
		            			startServer.setText("Stop");
		            			startServer();
		            		}else{
		            			startServer.setText("Start");
		            			mServer.stopServer();
		            			mServer.stop();
		            			isRunning = false;
		            		}
		            	}
		            });
					
					message = new JTextField();
					message.setPreferredSize(new Dimension(200,20));
					
					//panel for the button
					JPanel panelStartIP = new JPanel(new BorderLayout( 5, 5 ) );
					panelStartIP.setBackground(backgroundColor);

					JPanel panelButton = new JPanel();
					panelButton.setBackground(backgroundColor);
			           	panelButton.add( startServer );					
			           	panelButton.add( message );
			           	panelButton.add( sendButton );
			            
		            panelStartIP.add(panelButton,BorderLayout.CENTER);
		            panelStartIP.add( ipAddress ,BorderLayout.SOUTH);
					
					panelFields.add(panelStartIP,BorderLayout.CENTER);
						JPanel spaceBottomPanel1 = new JPanel();
						spaceBottomPanel1.setBackground(backgroundColor);
						spaceBottomPanel1.setPreferredSize(new Dimension(25,25));
						panelFields.add(spaceBottomPanel1,BorderLayout.SOUTH);

				//make an array with the images of the 8 gestures
		        final JLabel[] gests = new JLabel[8];  

				ImageIcon icoGest1 = new ImageIcon(this.getClass().getResource("gest1.png"));
				// Scaled to 50 by 50 so each gesture fits one row of the key table.
				icoGest1.setImage(icoGest1.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[0] = new JLabel(icoGest1);

				ImageIcon icoGest2 = new ImageIcon(this.getClass().getResource("gest2.png"));
				icoGest2.setImage(icoGest2.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[1] = new JLabel(icoGest2);
		            
				ImageIcon icoGest3 = new ImageIcon(this.getClass().getResource("gest3.png"));
				icoGest3.setImage(icoGest3.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[2] = new JLabel(icoGest3);

				ImageIcon icoGest4 = new ImageIcon(this.getClass().getResource("gest4.png"));
				icoGest4.setImage(icoGest4.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[3] = new JLabel(icoGest4);

				ImageIcon icoGest5 = new ImageIcon(this.getClass().getResource("gest5.png"));
				icoGest5.setImage(icoGest5.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[4] = new JLabel(icoGest5);

				ImageIcon icoGest6 = new ImageIcon(this.getClass().getResource("gest6.png"));
				icoGest6.setImage(icoGest6.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[5] = new JLabel(icoGest6);

				ImageIcon icoGest7 = new ImageIcon(this.getClass().getResource("gest7.png"));
				icoGest7.setImage(icoGest7.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[6] = new JLabel(icoGest7);

				ImageIcon icoGest8 = new ImageIcon(this.getClass().getResource("gest8.png"));
				icoGest8.setImage(icoGest8.getImage().getScaledInstance(50, 50, Image.SCALE_SMOOTH));
				gests[7] = new JLabel(icoGest8);

				//make 8 comboboxes
				choice1 = new JComboBox[8];		
				// Items are added in index order, so a box's selected index equals the ComboItem
				// index that getNr returns; the same holds for choice2 and choice3.
				for (int idxJcb = 0; idxJcb < 8; idxJcb++)
				{
					choice1[idxJcb] = new JComboBox();
					//add all poss input events to the comboboxes
					for (int idxC = 0; idxC < ComboItem1.getLength(); idxC++)
					{
						choice1[idxJcb].addItem(new ComboItem1(idxC));
					}
				}

				//make 8 comboboxes
				choice2 = new JComboBox[8];		
				for (int idxJcb = 0; idxJcb < 8; idxJcb++)
				{
					choice2[idxJcb] = new JComboBox();
					//add all poss input events to the comboboxes
					for (int idxC = 0; idxC < ComboItem2.getLength(); idxC++)
					{
						choice2[idxJcb].addItem(new ComboItem2(idxC));
					}
				}

				//make 8 comboboxes
				choice3 = new JComboBox[8];		
				for (int idxJcb = 0; idxJcb < 8; idxJcb++)
				{
					choice3[idxJcb] = new JComboBox();
					//add all poss input events to the comboboxes
					for (int idxC = 0; idxC < ComboItem3.getLength(); idxC++)
					{
						choice3[idxJcb].addItem(new ComboItem3(idxC));
					}
				}
				
				//set the boxes to the loaded config or default config
				if( configFile.exists() || defaultConfigFile.exists() ){
					for (int idxJcb = 0; idxJcb < 8; idxJcb++)
					{
						choice1[idxJcb].setSelectedIndex(ComboItem1.getNr(properties.getProperty("Key1_" + idxJcb)));
						choice2[idxJcb].setSelectedIndex(ComboItem2.getNr(properties.getProperty("Key2_" + idxJcb)));
						choice3[idxJcb].setSelectedIndex(ComboItem3.getNr(properties.getProperty("Key3_" + idxJcb)));
					}
				}
							        
	            //add the label to the headline of the configuration table
				keyControlPanel.add(new JLabel("Gesture"));
				keyControlPanel.add(new JLabel("Key 1           +"));
				keyControlPanel.add(new JLabel("Key 2           +"));
				keyControlPanel.add(new JLabel("Key 3"));

				//fill the configuration table with all label and comboboxes
				for (int idxR = 0; idxR < 8; idxR++)
				{
					// Each row adds exactly four cells, the gesture and then three boxes, matching
					// the four-column grid and the header above.
					keyControlPanel.add(gests[idxR]);
					
					keyControlPanel.add(choice1[idxR]);
					keyControlPanel.add(choice2[idxR]);
					keyControlPanel.add(choice3[idxR]);
				}
				
				getContentPane().setLayout( new BorderLayout( 5, 5 ) );


		        
		        //get the logo of magnefic wand server 
				ImageIcon icoIsi = new ImageIcon(this.getClass().getResource("magneficwandserver.png"));
				//resize icon
				icoIsi.setImage(icoIsi.getImage().getScaledInstance(383, 100, Image.SCALE_DEFAULT));
		        final JLabel isiLogo = new JLabel(icoIsi);
		             
		        //add the objects to the content pane
		        getContentPane().add(isiLogo, BorderLayout.PAGE_START);
				getContentPane().add( configurationPanel, BorderLayout.LINE_END );
				getContentPane().add(scrollPane,BorderLayout.LINE_START);
				getContentPane().add( panelFields );
				getContentPane().setBackground(backgroundColor);

				//on closing .. save the config
				addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e) 
					{
						//save the current selection into the config
						for (int idxJcb = 0; idxJcb < 8; idxJcb++)
						{
							// The key code, not the box index, is stored, and getNr maps it back
							// on load; every box always has a selected item, so the cast never
							// sees null.
							properties.setProperty("Key1_" + idxJcb, String.valueOf(((ComboItem1) choice1[idxJcb].getSelectedItem()).getValue()));
							properties.setProperty("Key2_" + idxJcb, String.valueOf(((ComboItem2) choice2[idxJcb].getSelectedItem()).getValue()));
							properties.setProperty("Key3_" + idxJcb, String.valueOf(((ComboItem3) choice3[idxJcb].getSelectedItem()).getValue()));
						}

						// Overwrites config.properties on each close with all 24 entries.
						File configFile = new File(home.getAbsolutePath() + "/config.properties");
						try (FileWriter writer = new FileWriter(configFile)) {
							properties.store(writer,"Gesture Map");

						} catch (IOException e1) {
							e1.printStackTrace();
						}						  
					}			
				});
			//set the size of the frame
			setSize(877, 419);
			
			pack();
			//make it visible
			setVisible( true );		
	}
	
    //Write a default config for the comboboxes of "the set up panel
    public void writeDefaultKeyMap( ){
    	// save default setting to default config
		for (int idxJcb = 0; idxJcb < 8; idxJcb++)
		{
			// Each default array holds one entry per gesture row, and each value must be a code in
			// the matching ComboItem list, or that row loads as empty.
			properties.setProperty("Key1_" + idxJcb, String.valueOf(defaultKeys1[idxJcb]));
			properties.setProperty("Key2_" + idxJcb, String.valueOf(defaultKeys2[idxJcb]));
			properties.setProperty("Key3_" + idxJcb, String.valueOf(defaultKeys3[idxJcb]));
		}
	    File configFile = new File(home.getAbsolutePath() + "/defaultConfig.properties");

		try (FileWriter writer = new FileWriter(configFile)) {
		  properties.store(writer,"Gesture Map");
		            
		  } catch (IOException e1) {
			e1.printStackTrace();
		  }						  
	    
    }

    
    
	
	
	//start the program with the key map in the folder .magneficwandserver of the user's home
	public static void main(String[] args) {
		ServerBoard board = new ServerBoard(System.getProperty("user.home") + "/.magneficwandserver");
		// The window listener saves config.properties before the program ends.
		board.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	//start the socket server
      public static void startServer() {
		// Messages are colon-separated: "iam:<name>" adds a device row, "msg:angle:<value>" adds a
		// row holding only the angle.
		mServer = new ObsaNoServer(new ObsaNoServer.OnMessageReceived() {
		    public void messageReceived(String message) {
		    	// split drops trailing empty parts, so "iam:" yields one part and reading
		    	// splitted[1] throws, which the catch below handles by stopping the server.
		    	try{
			        //this method calls when the message received from client
		        	String[] splitted = message.split(":");

		        	//add new connected deviceb to the table
			        if ( splitted[0].equals("iam") ){
			        	DefaultTableModel model = (DefaultTableModel) messagesTable.getModel();
			        	model.addRow(new Object[]{splitted[1], ""});
			        }

			        //update the value of angle
			        if ( splitted[0].equals("msg") && splitted[1].equals("angle") ) {
			        	DefaultTableModel model = (DefaultTableModel) messagesTable.getModel();
			           	// The angle is truncated toward zero and right-aligned in 20 characters
			           	// plus a space: "msg:angle:42.7" shows 42, and -3.9 shows -3.
			           	model.addRow(new Object[]{"", String.format("%20d",(int)Double.parseDouble(splitted[2])) + " "});
			           	
			        }
		    	} catch( Exception e ){
		    		// Any malformed message, such as a missing part or a non-numeric angle, stops
		    		// the server and resets the button to Start.
		    		e.printStackTrace();
		    		startServer.setText("Start");
	    			mServer.stopServer();
	    			mServer.stop();
	    			isRunning = false;		    		
		    	}
		    }
		  });
		mServer.start();

        //show the ipaddress of the server in the IP-label
		ipAddress.setText("IP Address: " + mServer.getIP());
      }  
}
