package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The configuration row: config id, terminal id and the server address, each encrypted.
 */
@Table(name = "Mudhal")
public class Mudhal extends Model {
	@Column(name = "CONFIG_ID")
	public String CONFIG_ID;
	@Column(name = "TERMINAL_ID")
	public String TERMINAL_ID;
	@Column(name = "SERVER_IP")
	public String SERVER_IP;
	@Column(name = "SERVER_PORT")
	public String SERVER_PORT;
}
