package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

public class BDVideoConfigTemplate extends org.havi.ui.HVideoConfigTemplate
{

}
